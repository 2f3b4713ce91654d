/*
 * Collects a sell post: a product name, a send location, a description, an optional external link
 * and a grid of product media elements, then packs the text fields into a BlogBean when asked.
 * onCreateView builds the view once and calls findView, initView and initListener in that order,
 * because the listeners rely on the adapter and footer made by initView. Media are picked and
 * edited in other activities that receive this form's blogId. Their AddElementEvent and
 * EditElementEvent make the grid reload from the shared AppVariablesData selection. The host reads
 * the form with getUploadData and writes the description with setInputText.
 */
package com.mimerex.jieyou.ui.main.publish.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.databean.BlogBean;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.event.AddElementEvent;
import com.mimerex.jieyou.model.event.EditElementEvent;
import com.mimerex.jieyou.model.event.InputDesEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.media.activity.ChooseMulMediaActivity;
import com.mimerex.jieyou.ui.main.media.activity.EditPhotoActivity;
import com.mimerex.jieyou.ui.main.publish.adapter.ProductImageAdapter;
import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.DragItemTouchHelper;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * I WANT SELL
 * 输入商品名称、位置、描述、商品元素
 */
public class IWantSellFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Cached root view. After the first onCreateView it is returned as is, with no second inflate
     * or listener setup.
     */
    private View mRootView;
    private TextView mTvProductName;
    private EditText mEtInputProductName;
    private TextView mTvLocationName;
    private ImageView mIvLocationEnter;
    private TextView mTvPleaseChoose;
    private TextView mTvDescription;
    /**
     * Description field, typed as a TextView. Here its text is only set by setInputText and read
     * on click and in getUploadData.
     */
    private TextView mEtInputDescription;
    private TextView mTvProductElement;
    private RecyclerView mRvProductElement;
    private EditText mEtPleaseInputExternalLinks;
    private ProductImageAdapter productImageAdapter;
    private RelativeLayout mRlLocationRoot;
    /**
     * Add-media cell shown after the elements. It is hidden when the list reaches nine items and
     * shown again below that.
     */
    private View footView;
    /**
     * Shared with the adapter as the same instance, so refills happen in place through clear and
     * addAll followed by a notify.
     */
    private List<ElementBean> mData;
    private ItemTouchHelper itemTouchHelper;
    private DragItemTouchHelper dragItemTouchHelper;
    /**
     * Starts empty and is replaced in initView by a 32-character id. That id keys both media
     * activities and the BlogBean.
     */
    private String blogId = "";
    /**
     * Location code from the dialog. It is null until one is picked, and getUploadData then sends
     * empty send-address fields.
     */
    private String currentLocationCode;
    private RelativeLayout mRlProductNameRoot;

    public IWantSellFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment IWantSellFragment.
     */
    public static IWantSellFragment newInstance() {
        IWantSellFragment fragment = new IWantSellFragment();
        return fragment;
    }

    /**
     * Stores the bundle as arguments. Only the param1 and param2 strings are read back in
     * onCreate.
     */
    public static IWantSellFragment newInstance(Bundle bundle){
        IWantSellFragment fragment = new IWantSellFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Runs the setup once per instance, so a later call keeps the same blogId, elements and
        // listeners instead of rebuilding them.
        if (mRootView == null){
            // Inflate the layout for this fragment
            mRootView = inflater.inflate(R.layout.fragment_i_want_sell, container, false);
            // findView must come first, and initListener must follow initView, which creates the
            // adapter and footer it attaches to.
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }
        return mRootView;
    }



    private void findView(){
        mRlProductNameRoot = mRootView.findViewById(R.id.rl_product_name_root);
        mTvProductName = mRootView.findViewById(R.id.tv_product_name);
        mTvLocationName = mRootView.findViewById(R.id.tv_location_name);
        mIvLocationEnter = mRootView.findViewById(R.id.iv_location_enter);
        mTvPleaseChoose = mRootView.findViewById(R.id.tv_please_choose);
        mTvDescription = mRootView.findViewById(R.id.tv_description);
        mEtInputDescription = mRootView.findViewById(R.id.et_input_description);
        mEtPleaseInputExternalLinks = mRootView.findViewById(R.id.et_please_input_external_links);
        mTvProductElement = mRootView.findViewById(R.id.tv_product_element);
        mRvProductElement = mRootView.findViewById(R.id.rv_product_element);
        mEtInputProductName = mRootView.findViewById(R.id.et_input_product_name);
        mRlLocationRoot = mRootView.findViewById(R.id.rl_location_root);
    }


    private void initView(){
        GridLayoutManager gridLayoutManager = new GridLayoutManager (mContext, 3);
        //设置RecyclerView 布局管理器为 3 列垂直排布
        mRvProductElement.setLayoutManager(gridLayoutManager);

        // 初始化图片选择适配器
        productImageAdapter = new ProductImageAdapter(mContext);

        // An ArrayList, so the cast to ArrayList in the next line succeeds.
        mData = new ArrayList<>();
        productImageAdapter.setData((ArrayList<ElementBean>) mData);
        mRvProductElement.setAdapter(productImageAdapter);

        // The drag callback acts on the adapter, and all four drag directions are enabled for the
        // three-column grid.
        dragItemTouchHelper = new DragItemTouchHelper(productImageAdapter);
        //拖动项x和y方向的移动比例
        dragItemTouchHelper.setSelectScale(1);
        //设置拖拽的方向
        dragItemTouchHelper.setDragFlags(ItemTouchHelper.LEFT | ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.RIGHT);

        // The ItemTouchHelper drives drags on the grid only once it is attached to the
        // RecyclerView.
        itemTouchHelper = new ItemTouchHelper(dragItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mRvProductElement);

        // The RecyclerView is given as parent for layout params but the view is not attached; the
        // adapter holds it as a footer.
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_produce_image_footer, mRvProductElement, false);
        productImageAdapter.addFooterView(footView);
        // A random UUID minus its four hyphens: 36 characters become 32 hex digits.
        blogId = UUID.randomUUID().toString().replace("-", "");
    }

    private void initData() {

    }

    private void loadData() {

    }

    private void initListener() {
        // An element tap opens the photo editor at the tapped position for this blogId.
        productImageAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View view, int position) {
                //点击图标——进入编辑图片
                Bundle bundle = new Bundle();
                bundle.putInt("startPosition", position);
                bundle.putString("blogId", blogId);
                gotoActivity(EditPhotoActivity.class, bundle);
            }
        });

        footView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                final String[] permissionStrings = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                };
                // The picker opens only after storage read and write are granted. The cast means
                // the hosting context must be a BaseActivity.
                PermissionsUtils.getInstance().chekPermissions((BaseActivity) mContext, permissionStrings, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissions() {
                        // 跳转到图片选择页面
                        Bundle bundle = new Bundle();
                        // The count comes from the shared selection, not from this fragment's
                        // list.
                        bundle.putInt("selectedCount", AppVariablesData.getSelectedElement().size());
                        bundle.putInt("isEditData", mData.size());
                        bundle.putString("blogId", blogId);
                        // Overwrites isEditData with 1 when the shared selection is non-empty and
                        // 2 when it is empty. For example, zero selected elements give
                        // selectedCount 0 and isEditData 2.
                        if (AppVariablesData.getSelectedElement().size() > 0){
                            bundle.putInt("isEditData", 1);
                        }else {
                            bundle.putInt("isEditData", 2);
                        }
                        gotoActivity(ChooseMulMediaActivity.class, bundle);
                    }

                    @Override
                    public void forbitPermissions() {
                        //不允许读写权限，跳进系统设置方便用户打开读写权限
                        ToastAlone.showToast(mContext, "必须允许读写，否则不能选择,请手动打开权限");
                        // When permission is refused, a toast is shown and the system details
                        // screen for this app's package is opened so it can be granted there.
                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        mContext.startActivity(intent);
                    }
                });

            }
        });

        mRlLocationRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // Each tap builds a fresh dialog. Its two callbacks fill the label and
                // currentLocationCode, which getUploadData reads as a pair.
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String location) {
                        mTvPleaseChoose.setText(location);
                        // Changes the label colour once it shows a chosen location.
                        mTvPleaseChoose.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    }

                    @Override
                    public void locationCode(String locationCode) {
                        currentLocationCode = locationCode;
                    }
                });
                if (!chooseLocationDialog.isAdded())
                chooseLocationDialog.show(getChildFragmentManager(), "");
            }
        });

        mEtInputDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current description text out as an InputDesEvent on the default
                // EventBus. No handler for it exists in this class.
                EventBus.getDefault().post(new InputDesEvent(mEtInputDescription.getText().toString()));
            }
        });
    }

    /**
     * Shows a toast and returns null when the trimmed product name is empty, so callers must check
     * for null. Otherwise it fills a BlogBean of type 1 with the trimmed fields and
     * AppConfig.currentUserId. The grid elements are not included.
     */
    public BlogBean getUploadData(){
        String productName = mEtInputProductName.getText().toString().trim();
        if (TextUtils.isEmpty(productName)){
            ToastAlone.showToast(mContext, getString(R.string.please_input_goods_name));
            return null;
        }
        BlogBean blogBean = new BlogBean();
        blogBean.setProductName(productName);
        blogBean.setBlogId(blogId);
        blogBean.setBlogDescription(mEtInputDescription.getText().toString().trim());
        blogBean.setBlogType(1);
        blogBean.setExtLink(mEtPleaseInputExternalLinks.getText().toString().trim());
        // With a code present, the label text becomes the send-address display. Without one, both
        // send-address fields are set to empty strings.
        if (!TextUtils.isEmpty(currentLocationCode)){
            blogBean.setSendAddress(currentLocationCode);
            blogBean.setSendAddressDisplay(mTvPleaseChoose.getText().toString().trim());
        }else {
            blogBean.setSendAddress("");
            blogBean.setSendAddressDisplay("");
        }

        blogBean.setUserId(AppConfig.currentUserId);
        return blogBean;
    }

    /**
     * Main-thread delivery because views are updated. The list is replaced by the shared
     * selection, not appended to. For example, 10 selected elements hide the footer and 3 show it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddElementEvent elementEvent) {
        mData.clear();
        List<ElementBean> selectedElement = AppVariablesData.getSelectedElement();
        mData.addAll(selectedElement);
        productImageAdapter.notifyDataSetChanged();
        if (mData.size() >= 9) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as for additions: refill from AppVariablesData, notify the adapter, then apply
     * the footer rule at nine.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditElementEvent elementEvent) {
        mData.clear();
        List<ElementBean> selectedElement = AppVariablesData.getSelectedElement();
        mData.addAll(selectedElement);
        productImageAdapter.notifyDataSetChanged();
        if (mData.size() >= 9) {
            footView.setVisibility(View.GONE);
        } else {
            footView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until onCreateView has found the field, and the text is not stored for later.
     */
    public void setInputText(String inputText){
        if (mEtInputDescription != null)
        mEtInputDescription.setText(inputText);
    }
}
