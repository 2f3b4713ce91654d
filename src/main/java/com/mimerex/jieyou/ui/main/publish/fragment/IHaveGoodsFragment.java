/*
 * Backs a goods-publishing form: it collects a product name, a departure and a destination picked
 * through ChooseLocationDialog, a description, an external link and a draggable three-column grid
 * of media elements. The view is inflated and wired once and then cached, so the grid, listeners
 * and a random blog id survive later onCreateView calls. Media enters through a
 * storage-permission-gated footer that opens the multi-media picker. AddElementEvent and
 * EditElementEvent refill the grid from the shared selection in AppVariablesData. The host reads
 * the form through getUploadData and writes the description back through setInputText.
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
 * Holds the form's widgets plus the state needed to build a BlogBean: the element list, the blog
 * id and the two chosen location codes.
 */
public class IHaveGoodsFragment extends BaseFragment {

    /**
     * Argument keys read in onCreate into mParam1 and mParam2 when the fragment was built with a
     * Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    // 参数
    private String mParam1;
    private String mParam2;
    private View mRootView;
    private RelativeLayout mRlProductNameRoot;
    private TextView mTvGoodsName;
    private EditText mEtInputProductName;
    private RelativeLayout mRlPlaceOfDepartureRoot;
    private TextView mTvPlaceOfDeparture;
    private ImageView mIvPlaceOfDepartureEnter;
    private TextView mTvPleaseChoosePlaceOfDeparture;
    private RelativeLayout mRlDestinationRoot;
    private TextView mTvDestination;
    private ImageView mIvDestinationEnter;
    private TextView mTvPleaseChooseDestination;
    private TextView mTvDescription;
    /**
     * Declared as a TextView despite its prefix; clicking it posts InputDesEvent instead of
     * editing inline, and its text is replaced through setInputText.
     */
    private TextView mEtInputDescription;
    private EditText mEtPleaseInputExternalLinks;
    private TextView mTvProductElement;
    private RecyclerView mRvProductElement;


    private ProductImageAdapter productImageAdapter;
    private ItemTouchHelper itemTouchHelper;
    private DragItemTouchHelper dragItemTouchHelper;

    /**
     * Handed to the adapter in initView; the event handlers refill this same list in place (clear
     * then addAll) and then notify the adapter.
     */
    private List<ElementBean> mData;


    /**
     * Footer cell of the grid that opens the media picker; hidden once nine or more elements are
     * shown.
     */
    private View footView;

    /**
     * Generated once per inflated view and sent to the photo editor, the media picker and the
     * BlogBean, so all of them use the same id.
     */
    private String blogId;

    /**
     * Set only by the dialog's locationCode callback and null until a place is picked;
     * getUploadData checks these codes, not the displayed names.
     */
    private String currentPlaceOfDepartureCode;
    private String currentDestinationCode;

    public IHaveGoodsFragment() {
        // Required empty public constructor
    }


    public static IHaveGoodsFragment newInstance() {
        IHaveGoodsFragment fragment = new IHaveGoodsFragment();

        return fragment;
    }

    /**
     * Stores the given Bundle as arguments, so onCreate can read the param1 and param2 keys from
     * it.
     */
    public static IHaveGoodsFragment newInstance(Bundle args) {
        IHaveGoodsFragment fragment = new IHaveGoodsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the no-argument newInstance was used, so both params then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and setup run only on the first call; later calls return the cached view with
        // its listeners and blogId intact. findView must come before initView, and initView before
        // initListener, because each uses fields the earlier step assigns.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_i_have_goods, container, false);
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }

        return mRootView;
    }

    private void findView() {
        mRlProductNameRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_product_name_root);
        mTvGoodsName = (TextView) mRootView.findViewById(R.id.tv_goods_name);
        mEtInputProductName = (EditText) mRootView.findViewById(R.id.et_input_product_name);
        mRlPlaceOfDepartureRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_place_of_departure_root);
        mTvPlaceOfDeparture = (TextView) mRootView.findViewById(R.id.tv_place_of_departure);
        mIvPlaceOfDepartureEnter = (ImageView) mRootView.findViewById(R.id.iv_place_of_departure_enter);
        mTvPleaseChoosePlaceOfDeparture = (TextView) mRootView.findViewById(R.id.tv_please_choose_place_of_departure);
        mRlDestinationRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_destination_root);
        mTvDestination = (TextView) mRootView.findViewById(R.id.tv_destination);
        mIvDestinationEnter = (ImageView) mRootView.findViewById(R.id.iv_destination_enter);
        mTvPleaseChooseDestination = (TextView) mRootView.findViewById(R.id.tv_please_choose_destination);
        mTvDescription = (TextView) mRootView.findViewById(R.id.tv_description);
        mEtInputDescription = (TextView) mRootView.findViewById(R.id.et_input_description);
        mEtPleaseInputExternalLinks = (EditText) mRootView.findViewById(R.id.et_please_input_external_links);
        mTvProductElement = (TextView) mRootView.findViewById(R.id.tv_product_element);
        mRvProductElement = mRootView.findViewById(R.id.rv_product_element);
    }

    private void initView() {
        // Three columns: nine elements fill three full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mRvProductElement.setLayoutManager(layoutManager);
        productImageAdapter = new ProductImageAdapter(mContext);
        mData = new ArrayList<>();
        productImageAdapter.setData(mData);
        mRvProductElement.setAdapter(productImageAdapter);

        //设置item选中时的缩放比例，这里不缩放，设置为1.0f
        dragItemTouchHelper = new DragItemTouchHelper(productImageAdapter);
        dragItemTouchHelper.setSelectScale(1.0f);
        //允许上下左右四个方向拖动
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                | ItemTouchHelper.RIGHT;
        dragItemTouchHelper.setDragFlags(dragFlags);
        // ItemTouchHelper drives the drag gestures through the DragItemTouchHelper callback once
        // attached to the grid.
        itemTouchHelper = new ItemTouchHelper(dragItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mRvProductElement);
        // Inflated against the RecyclerView for layout params but not attached; the adapter places
        // it as its footer.
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_produce_image_footer, mRvProductElement, false);
        productImageAdapter.addFooterView(footView);

        // A UUID string has 36 characters; removing its four dashes leaves a 32-character hex id.
        blogId = UUID.randomUUID().toString().replace("-", "");
    }

    private void initListener() {
        // Tapping a grid item opens the photo editor at that item's position for this blog id.
        productImageAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("startPosition", position);
                bundle.putString("blogId", blogId);
                gotoActivity(EditPhotoActivity.class, bundle);
            }
        });
        footView.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // Casts mContext to BaseActivity, so the host must be a BaseActivity or the click
                // throws ClassCastException.
                PermissionsUtils.getInstance().chekPermissions((BaseActivity) mContext, permissions, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissions() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectedCount", AppVariablesData.getSelectedElement().size());
                        // This value is overwritten just below, so the picker receives 1 when the
                        // shared selection is non-empty and 2 when it is empty; for example 3
                        // selected elements give selectedCount 3 and isEditData 1.
                        bundle.putInt("isEditData", mData.size());
                        bundle.putString("blogId", blogId);
                        if (AppVariablesData.getSelectedElement().size() > 0) {
                            bundle.putInt("isEditData", 1);
                        } else {
                            bundle.putInt("isEditData", 2);
                        }
                        gotoActivity(ChooseMulMediaActivity.class, bundle);
                    }

                    @Override
                    public void forbitPermissions() {
                        ToastAlone.showToast(mContext, "必须允许读写，否则不能选择,请手动打开权限");
                        //跳转至设置界面打开权限
                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        mContext.startActivity(intent);
                    }
                });
            }
        });
        mRlPlaceOfDepartureRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog per click; it reports the display name and the code through two
                // separate callbacks, and only the code counts for validation.
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String cityName) {
                        mTvPleaseChoosePlaceOfDeparture.setText(cityName);
                        // Switches the prompt from its placeholder look to the regular text color
                        // once a real city is shown.
                        mTvPleaseChoosePlaceOfDeparture.setTextColor(mContext.getResources().getColor(R.color.color_333333));

                    }

                    @Override
                    public void locationCode(String cityCode) {
                        currentPlaceOfDepartureCode = cityCode;
                    }
                });
                if (!chooseLocationDialog.isAdded()) {
                    chooseLocationDialog.show(getChildFragmentManager(), "");
                }
            }
        });
        mRlDestinationRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the departure picker, but it fills the destination prompt and
                // currentDestinationCode.
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String cityName) {
                        mTvPleaseChooseDestination.setText(cityName);
                        mTvPleaseChooseDestination.setTextColor(mContext.getResources().getColor(R.color.color_333333));

                    }

                    @Override
                    public void locationCode(String cityCode) {
                        currentDestinationCode = cityCode;
                    }
                });
                if (!chooseLocationDialog.isAdded()) {
                    chooseLocationDialog.show(getChildFragmentManager(), "");
                }
            }
        });
        mEtInputDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current description to InputDesEvent subscribers; setInputText is the
                // path for writing text back into this view.
                EventBus.getDefault().post(new InputDesEvent(mEtInputDescription.getText().toString()));
            }
        });
    }

    private void initData() {


    }

    private void loadData() {


    }

    /**
     * Validates in a fixed order (name, departure, destination); the first failure shows a toast
     * and returns null, so callers must handle null. Description and link may be empty strings,
     * and the blog type is fixed at 3.
     */
    public BlogBean getUploadData() {
        String productName = mEtInputProductName.getText().toString().trim();
        if (TextUtils.isEmpty(productName)) {
            ToastAlone.showToast(mContext, getString(R.string.please_input_goods_name));
            return null;
        }
        // The display text is read here, but the check below relies on the stored code, so a
        // departure counts as chosen only after the dialog reported a code.
        String placeOfDeparture = mTvPleaseChoosePlaceOfDeparture.getText().toString().trim();
        if (TextUtils.isEmpty(currentPlaceOfDepartureCode)) {
            ToastAlone.showToast(mContext, "请选择出发地");
            return null;
        }
        String destination = mTvPleaseChooseDestination.getText().toString().trim();
        if (TextUtils.isEmpty(currentDestinationCode)) {
            ToastAlone.showToast(mContext, "请选择目的地");
            return null;
        }

        BlogBean blogBean = new BlogBean();
        blogBean.setProductName(productName);
        blogBean.setBlogId(blogId);
        blogBean.setBlogDescription(mEtInputDescription.getText().toString().trim());
        blogBean.setBlogType(3);
        blogBean.setExtLink(mEtPleaseInputExternalLinks.getText().toString().trim());
        blogBean.setSendAddress(currentPlaceOfDepartureCode);
        blogBean.setSendAddressDisplay(placeOfDeparture);
        blogBean.setReceiveAddress(currentDestinationCode);
        blogBean.setReceiveAddressDisplay(destination);
        blogBean.setUserId(AppConfig.currentUserId);

        return blogBean;
    }

    /**
     * The event payload is not read; the grid is rebuilt from AppVariablesData's shared selection.
     * MAIN thread mode keeps the view updates on the UI thread. With 9 elements the footer is
     * GONE, and with 8 it is VISIBLE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddElementEvent event) {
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
     * Same rebuild as for AddElementEvent, so edits made elsewhere to the shared selection appear
     * here, including any removals, which can show the footer again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditElementEvent event) {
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

    public void setInputText(String description) {
        // Before onCreateView has run the view is null and the text is dropped without error.
        if (mEtInputDescription != null)
            mEtInputDescription.setText(description);
    }
}
