/*
 * Holds the form for publishing a vehicle post. The user picks a car type, a departure place and a
 * destination through dialogs, taps to enter a description, types an optional external link, and
 * attaches media in a three-column grid that can be dragged to reorder. The media grid is refilled
 * from AppVariablesData.getSelectedElement() whenever an AddElementEvent or EditElementEvent
 * reaches the main-thread subscribers. The footer tile asks for storage permission before it opens
 * the media picker. getUploadData validates the choices and assembles a BlogBean, using a blogId
 * that is generated once per built view and also passed to both media activities.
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
import com.mimerex.jieyou.model.databean.TruckListBean;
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

public class IHaveCarFragment extends BaseFragment {

    /**
     * Argument keys read in onCreate from the bundle given to newInstance(Bundle).
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mRootView;
    private RelativeLayout mRlProductNameRoot;
    private TextView mTvCarInfo;
    private ImageView mIvCarInfoEnter;
    private TextView mTvPleaseChooseCar;
    private TextView mTvPlaceOfDeparture;
    private ImageView mIvPlaceOfDepartureEnter;
    private TextView mTvPleaseChoosePlaceOfDeparture;
    private TextView mTvDestination;
    private ImageView mIvDestinationEnter;
    private TextView mTvPleaseChooseDestination;
    private TextView mTvDescription;
    /**
     * Declared and cast as a TextView despite its name; tapping it posts an event rather than
     * editing inline, and its text is written through setInputText.
     */
    private TextView mEtInputDescription;
    private EditText mEtPleaseInputExternalLinks;
    private RecyclerView mRvProductElement;
    private TextView mTvProductElement;
    private DragItemTouchHelper dragItemTouchHelper;
    private ProductImageAdapter productImageAdapter;
    /**
     * The media list handed to the adapter; the event handlers clear and refill this same list and
     * then notify the adapter, instead of assigning a new list.
     */
    private List<ElementBean> mData;
    /**
     * The add-media tile, attached as the adapter footer; it is hidden once the list holds 9 or
     * more items.
     */
    private View footView;
    private ItemTouchHelper itemTouchHelper;
    private RelativeLayout mRlPlaceOfDepartureRoot;
    private RelativeLayout mRlDestinationRoot;

    public IHaveCarFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment IHaveCarFragment.
     */
    public static IHaveCarFragment newInstance() {
        IHaveCarFragment fragment = new IHaveCarFragment();
        return fragment;
    }

    public static IHaveCarFragment newInstance(Bundle bundle) {
        IHaveCarFragment fragment = new IHaveCarFragment();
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
        // The view is built only once and then reused, so on a later onCreateView the listeners,
        // the adapter and blogId all survive. The order of the calls matters: findView must run
        // before initView, which needs mRvProductElement, and initView must run before
        // initListener, which needs productImageAdapter and footView.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_i_have_car, container, false);
            findView();
            initView();
            initData();
            initListener();
            loadData();
        }
        return mRootView;
    }

    private void loadData() {

    }

    private void findView() {
        mRlProductNameRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_product_name_root);
        mTvCarInfo = (TextView) mRootView.findViewById(R.id.tv_car_info);
        mIvCarInfoEnter = (ImageView) mRootView.findViewById(R.id.iv_car_info_enter);
        mTvPleaseChooseCar = (TextView) mRootView.findViewById(R.id.tv_please_choose_car);
        mTvPlaceOfDeparture = (TextView) mRootView.findViewById(R.id.tv_place_of_departure);
        mIvPlaceOfDepartureEnter = (ImageView) mRootView.findViewById(R.id.iv_place_of_departure_enter);
        mTvPleaseChoosePlaceOfDeparture = (TextView) mRootView.findViewById(R.id.tv_please_choose_place_of_departure);
        mTvDestination = (TextView) mRootView.findViewById(R.id.tv_destination);
        mIvDestinationEnter = (ImageView) mRootView.findViewById(R.id.iv_destination_enter);
        mTvPleaseChooseDestination = (TextView) mRootView.findViewById(R.id.tv_please_choose_destination);
        mTvDescription = (TextView) mRootView.findViewById(R.id.tv_description);
        mEtInputDescription = (TextView) mRootView.findViewById(R.id.et_input_description);
        mEtPleaseInputExternalLinks = (EditText) mRootView.findViewById(R.id.et_please_input_external_links);
        mTvProductElement = (TextView) mRootView.findViewById(R.id.tv_product_element);
        mRvProductElement = (RecyclerView) mRootView.findViewById(R.id.rv_product_element);
        mRlPlaceOfDepartureRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_place_of_departure_root);
        mRlDestinationRoot = (RelativeLayout) mRootView.findViewById(R.id.rl_destination_root);
    }

    private void initView() {
        // Three columns, so the 9-item cap applied in the event handlers fills at most three rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRvProductElement.setLayoutManager(gridLayoutManager);
        productImageAdapter = new ProductImageAdapter(mContext);
        mData = new ArrayList<>();
        productImageAdapter.setData(mData);
        mRvProductElement.setAdapter(productImageAdapter);
        // Wraps the adapter so that the ItemTouchHelper below can move items, with a select scale
        // of 1 and drag allowed in all four directions.
        dragItemTouchHelper = new DragItemTouchHelper(productImageAdapter);
        dragItemTouchHelper.setSelectScale(1f);
        //拖拽功能，上下左右都支持
        dragItemTouchHelper.setDragFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        itemTouchHelper = new ItemTouchHelper(dragItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(mRvProductElement);
        // Inflated against the RecyclerView for layout params but with attachToRoot false, because
        // the adapter places the footer itself.
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_produce_image_footer, mRvProductElement, false);
        productImageAdapter.addFooterView(footView);
        // A random UUID has 36 characters including 4 dashes, so removing the dashes leaves a
        // 32-character hex id. This id ties the picked media, the photo editor and the uploaded
        // BlogBean to the same post.
        blogId = UUID.randomUUID().toString().replace("-", "");

    }

    private String blogId;

    private void initListener() {

        // Tapping a media tile opens the photo editor at that tile's position, for the same
        // blogId.
        productImageAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder holder, View v, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("startPosition", position);
                bundle.putString("blogId", blogId);
                gotoActivity(EditPhotoActivity.class, bundle);
            }
        });

        footView.setOnClickListener(new onFastDisableClickListener() {

            @Override
            protected void onUserClick(View v) {
                // Both read and write storage permissions are requested before the picker may
                // open.
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions((BaseActivity) mContext, permissions, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissions() {
                        //权限允许
                        Bundle bundle = new Bundle();
                        // The count comes from the global selection rather than from mData; the
                        // two match after each refresh event.
                        bundle.putInt("selectedCount", AppVariablesData.getSelectedElement().size());
                        bundle.putInt("isEditData", mData.size());
                        bundle.putString("blogId", blogId);
                        // Bundle.putInt replaces the value stored under the same key, so the
                        // mData.size() put above never reaches the activity. Only 1 (the global
                        // selection is non-empty) or 2 (it is empty) is sent.
                        if (AppVariablesData.getSelectedElement().size() > 0) {
                            bundle.putInt("isEditData", 1);
                        } else {
                            bundle.putInt("isEditData", 2);
                        }
                        gotoActivity(ChooseMulMediaActivity.class, bundle);
                    }

                    @Override
                    public void forbitPermissions() {
                        //权限拒绝
                        ToastAlone.showToast(mContext, "必须允许读写，否则不能选择,请手动打开权限");
                        // After a refusal, the user is shown a toast and sent to this app's system
                        // details page via a "package:" URI so the permission can be granted by
                        // hand.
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
                // A new dialog is created on each click. The display text and the location code
                // arrive through separate callbacks: the text only changes the label and darkens
                // its colour, while the code is what gets uploaded.
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String location) {
                        mTvPleaseChoosePlaceOfDeparture.setText(location);
                        mTvPleaseChoosePlaceOfDeparture.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    }

                    @Override
                    public void locationCode(String locationCode) {
                        // getUploadData refuses to build the post while this code is empty.
                        currentPlaceOfDepartureCode = locationCode;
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
                // Same flow as for the departure place, but the destination code is not checked by
                // getUploadData and may stay null.
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String location) {
                        mTvPleaseChooseDestination.setText(location);
                        mTvPleaseChooseDestination.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                    }

                    @Override
                    public void locationCode(String locationCode) {
                        currentDestinationCode = locationCode;
                    }
                });
                if (!chooseLocationDialog.isAdded()) {
                    chooseLocationDialog.show(getChildFragmentManager(), "");
                }
            }
        });

        mRlProductNameRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen car sets both the label and currentCarInfo, which getUploadData
                // checks together.
                ChooseCarInfoDialog chooseCarInfoDialog = new ChooseCarInfoDialog();
                chooseCarInfoDialog.setOnChooseLocationListener(new ChooseCarInfoDialog.OnChooseCarInfoListener() {
                    @Override
                    public void onCarInfo(TruckListBean.TypeBean carInfo) {
                        mTvPleaseChooseCar.setText(carInfo.getTransportName());
                        mTvPleaseChooseCar.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                        currentCarInfo = carInfo;
                    }
                });
                chooseCarInfoDialog.show(getChildFragmentManager(), "");
            }
        });

        mEtInputDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the current description text in an InputDesEvent on the default EventBus;
                // the edited text comes back through setInputText.
                EventBus.getDefault().post(new InputDesEvent(mEtInputDescription.getText().toString()));
            }
        });
    }

    private void initData() {

    }

    /**
     * Selection state filled by the dialog callbacks and read by getUploadData; each stays null
     * until the user chooses.
     */
    private String currentDestinationCode;
    private String currentPlaceOfDepartureCode;
    private TruckListBean.TypeBean currentCarInfo;

    /**
     * Returns null after showing a toast when validation fails, so callers must check for null.
     * The car is checked first, then the departure code, so each call shows at most one toast. For
     * example, with a car chosen but no departure place, only the departure toast appears and null
     * is returned. The destination, description and link are optional.
     */
    public BlogBean getUploadData() {
        // The label is checked as well as currentCarInfo because a blank transport name would
        // still leave the label empty.
        if (TextUtils.isEmpty(mTvPleaseChooseCar.getText().toString().trim()) || currentCarInfo == null) {
            ToastAlone.showToast(mContext, getString(R.string.please_choose_car_type));
            return null;
        }
        // The displayed text is read without checking it; only the code decides whether a
        // departure place was chosen.
        String sendAddressDisplay = mTvPleaseChoosePlaceOfDeparture.getText().toString().trim();
        if (TextUtils.isEmpty(currentPlaceOfDepartureCode)) {
            ToastAlone.showToast(mContext, "请选择出发地");
            return null;
        }
        String receiveAddressDisplay = mTvPleaseChooseDestination.getText().toString().trim();
        BlogBean blogBean = new BlogBean();
        blogBean.setTransportType(currentCarInfo.getTransportCode());
        blogBean.setTransportName(currentCarInfo.getTransportName());
        blogBean.setBlogId(blogId);
        blogBean.setBlogDescription(mEtInputDescription.getText().toString().trim());
        // Fixed blog type for posts made from this form.
        blogBean.setBlogType(4);
        blogBean.setExtLink(mEtPleaseInputExternalLinks.getText().toString().trim());
        blogBean.setSendAddress(currentPlaceOfDepartureCode);
        blogBean.setSendAddressDisplay(sendAddressDisplay);
        blogBean.setReceiveAddress(currentDestinationCode);
        blogBean.setReceiveAddressDisplay(receiveAddressDisplay);
        // The user id is read from the global AppConfig at build time, not when the fragment was
        // created.
        blogBean.setUserId(AppConfig.currentUserId);
        return blogBean;
    }

    /**
     * Replaces the grid contents with the global selection. With 8 items the footer stays visible
     * so more can be added; at 9 or more it is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddElementEvent event) {
        //刷新数据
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
     * Handled the same way as an add, since editing may change, remove or reorder the global
     * selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditElementEvent event) {
        //刷新数据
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
     * The null check covers calls made before onCreateView has found the view; such calls are
     * simply dropped.
     */
    public void setInputText(String description) {
        if (mEtInputDescription != null) {
            mEtInputDescription.setText(description);
        }
    }
}
