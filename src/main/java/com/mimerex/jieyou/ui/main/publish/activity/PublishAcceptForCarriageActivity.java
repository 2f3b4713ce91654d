/*
 * Runs the publish screen, with one tab for offering goods and one for offering a vehicle, each
 * backed by its own fragment in a shared container. onCreate binds views, creates both fragments
 * and installs listeners, then simulates a goods-tab click so the goods fragment appears first.
 * Publishing asks the visible fragment for a BlogBean, runs AppBlogConfig.cropVideoAndPublish,
 * turns AppVariablesData's selected elements into media JSON and sends it through createBlog. An
 * InputDesEvent opens a description editor overlay whose text is written back to the visible
 * fragment. The shared selection lists in AppVariablesData are cleared on every tab switch and
 * when the activity is destroyed.
 */
package com.mimerex.jieyou.ui.main.publish.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiCreateBlog;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.api.utils.JsonUtils;
import com.mimerex.jieyou.config.AppBlogConfig;
import com.mimerex.jieyou.config.AppVariablesData;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.databean.BlogBean;
import com.mimerex.jieyou.model.databean.ElementBean;
import com.mimerex.jieyou.model.databean.UploadElementBean;
import com.mimerex.jieyou.model.event.InputDesEvent;
import com.mimerex.jieyou.model.event.RefreshBlogEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.BaseFragment;
import com.mimerex.jieyou.ui.main.mine.activity.MyPublishActivity;
import com.mimerex.jieyou.ui.main.publish.fragment.IHaveCarFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.IHaveGoodsFragment;
import com.mimerex.jieyou.utils.SoftKeyboardUtil;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：发布面板(接车接货)
 */
public class PublishAcceptForCarriageActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private Guideline mGuildLine;
    private Button mBtnIHaveGoods;
    private Button mBtnIHaveCar;
    private View mViewLine;
    private FrameLayout mFlContainer;
    private FrameLayout mFlBtnConfirmPublishRoot;
    private Button mBtnConfirmPublish;
    private Button mBtnComplete;
    private EditText mEtInputDes;
    private FrameLayout mFlBackInput;
    private LinearLayout mLlInputRoot;

    /**
     * The fragment now shown in fl_container; the publish and complete handlers compare against it
     * to decide which fragment to read or write.
     */
    private BaseFragment contentFragment;
    private IHaveGoodsFragment iHaveGoodsFragment;
    private IHaveCarFragment iHaveCarFragment;

    /**
     * Values passed to showFragment to pick the tab; any other value leaves contentFragment
     * unchanged.
     */
    private final static int iHaveGoodsType = 0;
    private final static int iHaveCarsType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView must create both fragments before initData's simulated
        // click calls showFragment, and initListener must install that click handler first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_for_carriage);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放存储数据
        AppVariablesData.getSelectBean().clear();
        AppVariablesData.getSelectedElement().clear();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mGuildLine = findViewById(R.id.guild_line);
        mBtnIHaveGoods = findViewById(R.id.btn_i_have_goods);
        mBtnIHaveCar = findViewById(R.id.btn_i_have_car);
        mViewLine = findViewById(R.id.view_line);
        mFlContainer = findViewById(R.id.fl_container);
        mFlBtnConfirmPublishRoot = findViewById(R.id.fl_btn_confirm_publish_root);
        mBtnConfirmPublish = findViewById(R.id.btn_confirm_publish);
        mBtnComplete = findViewById(R.id.btn_complete);
        mEtInputDes = findViewById(R.id.et_input_des);
        mFlBackInput = findViewById(R.id.fl_back_input);
        mLlInputRoot = findViewById(R.id.ll_input_root);
    }

    private void initView() {
        // Called with the container id before fresh fragment instances are made, so showFragment
        // works only with the two instances created below.
        removeRestoredFragments(R.id.fl_container);
        iHaveGoodsFragment = new IHaveGoodsFragment();
        iHaveCarFragment = new IHaveCarFragment();
    }

    private void initListener() {
        mBtnIHaveGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected returns early, so the fragment is not
                // re-shown and the shared selections are not cleared.
                if (mBtnIHaveGoods.isSelected()) {
                    return;
                }
                mBtnIHaveGoods.setSelected(true);
                mBtnIHaveCar.setSelected(false);
                showFragment(iHaveGoodsType);
            }
        });
        mBtnIHaveCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnIHaveCar.isSelected()) {
                    return;
                }
                mBtnIHaveCar.setSelected(true);
                mBtnIHaveGoods.setSelected(false);
                showFragment(iHaveCarsType);
            }
        });
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnConfirmPublish.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Only the visible fragment is read. A null BlogBean returns before any progress
                // dialog appears, so no dialog is left open.
                if (contentFragment == iHaveCarFragment) {
                    BlogBean blogBean = iHaveCarFragment.getUploadData();
                    if (blogBean == null) {
                        return;
                    }
                    showProgressDialog();
                    AppBlogConfig.cropVideoAndPublish(blogBean, new AppBlogConfig.OnCropVideoCallBack() {
                        @Override
                        public void onCropVideoCallBack(boolean state) {
                            // When state is false the progress dialog shown above is closed here;
                            // otherwise createBlog's callbacks close it.
                            if (state) {
                                // Builds one upload entry per selected element. Only type "video"
                                // gets a length and the "video" label; every other type is sent as
                                // "image". Size, suffix, md5 and dimensions are copied for both
                                // kinds.
                                List<ElementBean> elementList = AppVariablesData.getSelectedElement();
                                List<UploadElementBean> uploadElementData = new ArrayList<>();
                                for (ElementBean ele : elementList) {
                                    UploadElementBean p = new UploadElementBean();
                                    p.setId(ele.getEid());
                                    if (ele.getType().equals("video")) {
                                        p.setLength(ele.getTimeLength());//视频以“时间长度”作为标识
                                        p.setType("video");
                                    } else {
                                        p.setType("image");
                                    }
                                    p.setWidth(ele.getEwidth());
                                    p.setHeight(ele.getEheight());
                                    p.setSuffix(ele.getSuffix());
                                    p.setSize(ele.getFileSize());
                                    p.setMd5(ele.getMd5());
                                    uploadElementData.add(p);
                                }
                                String elementJson = JsonUtils.toJson(uploadElementData);
                                // The element list is serialized into blogMediaJson before
                                // createBlog, which sends that field as its own parameter.
                                blogBean.setBlogMediaJson(elementJson);//存储所有元素信息
                                createBlog(blogBean);
                            } else {
                                dismissProgressDialog();
                                ToastAlone.showToast(mContext, "视频裁剪失败");
                            }
                        }
                    });
                } else if (contentFragment == iHaveGoodsFragment) {
                    // Same flow as the vehicle branch: stop early on null, show progress, crop,
                    // build media JSON, then create the blog.
                    BlogBean blogBean = iHaveGoodsFragment.getUploadData();
                    if (blogBean == null) {
                        return;
                    }
                    showProgressDialog();
                    AppBlogConfig.cropVideoAndPublish(blogBean, new AppBlogConfig.OnCropVideoCallBack() {
                        @Override
                        public void onCropVideoCallBack(boolean state) {
                            if (state) {
                                List<ElementBean> elementList = AppVariablesData.getSelectedElement();
                                List<UploadElementBean> uploadElementData = new ArrayList<>();
                                for (ElementBean ele : elementList) {
                                    UploadElementBean p = new UploadElementBean();
                                    p.setId(ele.getEid());
                                    if (ele.getType().equals("video")) {
                                        p.setLength(ele.getTimeLength());//视频以“时间长度”作为标识
                                        p.setType("video");
                                    } else {
                                        p.setType("image");
                                    }
                                    p.setWidth(ele.getEwidth());
                                    p.setHeight(ele.getEheight());
                                    p.setSuffix(ele.getSuffix());
                                    p.setSize(ele.getFileSize());
                                    p.setMd5(ele.getMd5());
                                    uploadElementData.add(p);
                                }
                                String elementJson = JsonUtils.toJson(uploadElementData);
                                blogBean.setBlogMediaJson(elementJson);//存储所有元素信息
                                String json = JsonUtils.toJson(blogBean);
                                createBlog(blogBean);
                            } else {
                                dismissProgressDialog();
                                ToastAlone.showToast(mContext, "视频裁剪失败");
                            }
                        }
                    });
                }
            }
        });
    }

    private void initData() {
        // Clicking programmatically runs the same listener a user tap would, selecting the goods
        // tab and showing its fragment as the starting state.
        mBtnIHaveGoods.performClick();
    }

    private void loadData() {

    }

    /**
     * 创建博客
     *
     * @param blogBean：博文数据
     */
    private void createBlog(BlogBean blogBean) {
        // Copies the BlogBean fields into request parameters. productName depends on blogType: for
        // type 4 it carries transportName; for any other type, say 2, it carries getProductName().
        HttpParams params = new HttpParams();
        params.put("blogId", blogBean.getBlogId());
        params.put("blogDescription", blogBean.getBlogDescription());
        params.put("blogMediaJson", blogBean.getBlogMediaJson());
        params.put("blogType", blogBean.getBlogType());
        params.put("extLink", blogBean.getExtLink());
        if (blogBean.getBlogType() == 4) {
            params.put("productName", blogBean.getTransportName());
        } else {
            params.put("productName", blogBean.getProductName());
        }
        params.put("receiveAddress", blogBean.getReceiveAddress());
        params.put("receiveAddressDisplay", blogBean.getReceiveAddressDisplay());
        params.put("sendAddress", blogBean.getSendAddress());
        params.put("sendAddressDisplay", blogBean.getSendAddressDisplay());
        params.put("transportType", blogBean.getTransportType());
        params.put("transportName", blogBean.getTransportName());
        params.put("userId", blogBean.getUserId());
        // onSubscribe hands the subscription to addDisposable. Every result path closes the
        // progress dialog that the publish handler opened.
        ApiCreateBlog.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                dismissProgressDialog();
                // Code 1 means success: a RefreshBlogEvent is posted so subscribers can reload,
                // the user is sent to MyPublishActivity, and this screen finishes. Any other code
                // shows the server's msg and keeps the screen open so the user can try again.
                if (response.code == 1) {
                    //发布成功
                    EventBus.getDefault().post(new RefreshBlogEvent());//通知刷新数据
                    gotoActivity(MyPublishActivity.class);
                    finish();
                } else {
                    ToastAlone.showToast(mContext, response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    private void showFragment(int blogType) {
        // The old fragment is hidden rather than removed, so each fragment keeps its views and
        // entered data across tab switches. A fragment is added on first display and only shown
        // afterwards.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (contentFragment != null) {
            transaction.hide(contentFragment);
        }
        switch (blogType) {
            case iHaveGoodsType:
                contentFragment = iHaveGoodsFragment;
                break;
            case iHaveCarsType:
                contentFragment = iHaveCarFragment;
                break;
        }
        if (!contentFragment.isAdded()) {
            transaction.add(R.id.fl_container, contentFragment);
        } else {
            transaction.show(contentFragment);
        }
        // The selection lists are shared by both tabs, so they are emptied on each switch before
        // the commit, stopping one tab's media from being published with the other.
        AppVariablesData.getSelectBean().clear();
        AppVariablesData.getSelectedElement().clear();//清空选择，防止遗留之前的选择
        // Commits at once and also after state has been saved, so contentFragment's added state is
        // current the next time showFragment runs.
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 点击Fragment的‘物品描述’内容，传递上来事件
     *
     * @param event：事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InputDesEvent event) {
        mBtnIHaveGoods.setVisibility(View.GONE);
        mBtnIHaveCar.setVisibility(View.GONE);
        mLlInputRoot.setVisibility(View.VISIBLE);
        SoftKeyboardUtil.openKeybord(mEtInputDes);
        mEtInputDes.setText(event.getText());
        mEtInputDes.requestFocus();
        mEtInputDes.setFocusable(true);
        mEtInputDes.setFocusableInTouchMode(true);

        // The field height is the visible frame's bottom minus this dimension. For example, a
        // frame bottom of 1500 px and a dimension of 360 px give an input field 1140 px tall.
        final int keyboardHeight = getResources().getDimensionPixelOffset(R.dimen.dp_120);
        final View decorView = mContext.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Holds the last computed input height, starting at -1 so the first layout pass always
            // counts as a change.
            private int mKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                //获取当前显示界面矩形
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);

                //得到输入部件的高度
                int inputHeight = rect.bottom - keyboardHeight;
                // isFixInputHeight is a field of the activity and is set to true here and never
                // reset, so the field height is applied only once per activity instance, even when
                // later events add more listeners.
                if (!isFixInputHeight && mKeyboardHeight != inputHeight) {
                    ViewGroup.LayoutParams params = mEtInputDes.getLayoutParams();
                    params.height = inputHeight;
                    //修改输入框高度
                    mEtInputDes.setLayoutParams(params);
                    isFixInputHeight = true;
                }
                mKeyboardHeight = inputHeight;
            }
        });
        // Re-registered on each event. Writes the edited text into whichever fragment is visible,
        // then closes the overlay, restores both tabs and hides the keyboard.
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentFragment instanceof IHaveCarFragment) {
                    iHaveCarFragment.setInputText(mEtInputDes.getText().toString());
                } else if (contentFragment instanceof IHaveGoodsFragment) {
                    iHaveGoodsFragment.setInputText(mEtInputDes.getText().toString());
                }
                mLlInputRoot.setVisibility(View.GONE);
                mBtnIHaveGoods.setVisibility(View.VISIBLE);
                mBtnIHaveCar.setVisibility(View.VISIBLE);
                SoftKeyboardUtil.hideKeyboardByManager(mContext);
            }
        });
        // Closes the overlay in the same way as complete, but leaves the fragment's text
        // unchanged, so any edits are discarded.
        mFlBackInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlInputRoot.setVisibility(View.GONE);
                mBtnIHaveGoods.setVisibility(View.VISIBLE);
                mBtnIHaveCar.setVisibility(View.VISIBLE);
                SoftKeyboardUtil.hideKeyboardByManager(mContext);
            }
        });
    }

    /**
     * Shared by every layout listener that onMessageEvent registers; once true, none of them
     * resizes mEtInputDes again.
     */
    private boolean isFixInputHeight = false;//是否修改输入部件的高度【一个输入部件只允许修改一次】
}
