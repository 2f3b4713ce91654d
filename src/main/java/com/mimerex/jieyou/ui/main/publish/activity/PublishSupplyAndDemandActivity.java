/*
 * Hosts a publish screen with two tabs, sell and buy, each backed by a fragment swapped into one
 * container, and a bottom button that submits the active fragment's data. On submit the active
 * fragment supplies a BlogBean, AppBlogConfig crops the video, the shared selected-element list is
 * packed into JSON media entries, and ApiCreateBlog posts the blog. Media selections live in
 * shared lists on AppVariablesData, which are emptied whenever the tab changes and when the
 * activity is destroyed. An InputDesEvent opens a full-height text editor overlay whose text is
 * handed back to the active fragment on completion.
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
import androidx.fragment.app.FragmentManager;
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
import com.mimerex.jieyou.ui.main.publish.fragment.IWantBuyFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.IWantSellFragment;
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
 * @Description: 发布供需Activity
 */
public class PublishSupplyAndDemandActivity extends BaseActivity {
    /**
     * 左上角返回按钮
     */
    private FrameLayout mFlBack;
    /**
     * 左上角返回按钮内部的image
     */
    private ImageView mIvBack;
    /**
     * 指示线
     */
    private Guideline mGuildLine;
    /**
     * 我想卖按钮
     */
    private Button mBtnIWantSell;
    /**
     * 我想买按钮
     */
    private Button mBtnIWantBuy;
    /**
     * 两个按钮下的下划线
     */
    private View mViewLine;
    /**
     * 内容fragment容器framelayout
     */
    private FrameLayout mFlContainer;
    /**
     * 底部确认发布按钮外面包裹的framelayout
     */
    private FrameLayout mFlBtnConfirmPublishRoot;
    /**
     * 底部确认发布按钮
     */
    private Button mBtnConfirmPublish;
    /**
     * 正在显示的fragment
     */
    private BaseFragment contentFragment;
    /**
     * 我要卖类型
     */
    private static final int iWantSellType = 0;
    /**
     * 我要买类型
     */
    private static final int iWantBuyType = 1;
    /**
     * 我要卖fragment
     */
    private IWantSellFragment iWantSellFragment;
    /**
     * 我要买fragment
     */
    private IWantBuyFragment iWantBuyFragment;
    /**
     * 完成按钮
     */
    private Button mBtnComplete;
    /**
     * 内容输入框
     */
    private EditText mEtInputDes;
    /**
     * 弹出输入框返回按钮framelayout
     */
    private FrameLayout mFlBackInput;
    /**
     * 输入框的根布局
     */
    private LinearLayout mLlInputRoot;
    /**
     * 输入框高度是否已经调整过
     */
    private boolean isFixInputHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_supply_and_demand);
        // The order matters here: views must be found before listeners are attached, and the
        // fragments must be created in initView before initData clicks the sell tab. That click
        // only reaches showFragment because initListener has already run.
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出activity就清空所选择的视频与照片
        AppVariablesData.getSelectBean().clear();
        AppVariablesData.getSelectedElement().clear();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mGuildLine = findViewById(R.id.guild_line);
        mBtnIWantSell = findViewById(R.id.btn_i_want_sell);
        mBtnIWantBuy = findViewById(R.id.btn_i_want_buy);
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
        // The container id is passed to removeRestoredFragments before the two fragment instances
        // are made; showFragment afterwards only ever adds these new instances.
        removeRestoredFragments(R.id.fl_container);
        iWantSellFragment = new IWantSellFragment();
        iWantBuyFragment = new IWantBuyFragment();
    }

    private void initListener() {
        mBtnIWantSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected returns early, so the current fragment
                // is not removed and re-added and the shared media selections are not cleared.
                if (mBtnIWantSell.isSelected()) {
                    return;
                }
                mBtnIWantSell.setSelected(true);
                mBtnIWantBuy.setSelected(false);
                // Both buttons' selected flags are flipped before the swap, because the guard at
                // the top of each listener reads that flag.
                showFragment(iWantSellType);
            }
        });
        mBtnIWantBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnIWantBuy.isSelected()) {
                    return;
                }
                mBtnIWantBuy.setSelected(true);
                mBtnIWantSell.setSelected(false);
                showFragment(iWantBuyType);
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
                // The active fragment is found by reference comparison with the two held
                // instances; if neither matches, the click does nothing.
                if (contentFragment == iWantSellFragment) {
                    //我想卖
                    BlogBean data = iWantSellFragment.getUploadData();
                    // A null BlogBean from the fragment ends the click before the progress dialog
                    // is shown, so no dialog is left open on the screen.
                    if (null == data) {
                        return;
                    }
                    showProgressDialog();
                    //先裁剪视频，成功后再组装媒体信息并创建帖子
                    AppBlogConfig.cropVideoAndPublish(data, new AppBlogConfig.OnCropVideoCallBack() {
                        @Override
                        public void onCropVideoCallBack(boolean result) {
                            // On crop success every element in the shared selected list becomes
                            // one UploadElementBean. For example, one video and two images give
                            // three entries, and only the video entry carries a length.
                            if (result) {
                                List<ElementBean> elements = AppVariablesData.getSelectedElement();
                                List<UploadElementBean> uploadElements = new ArrayList<>();
                                for (ElementBean element : elements) {
                                    UploadElementBean bean = new UploadElementBean();
                                    bean.setId(element.getEid());
                                    String type = element.getType();
                                    // Only the exact string "video" counts as a video; any other
                                    // type value is sent as "image" with no length set.
                                    if (type.equals("video")) {
                                        bean.setLength(element.getTimeLength());
                                        bean.setType("video");
                                    } else {
                                        bean.setType("image");
                                    }
                                    bean.setWidth(element.getEwidth());
                                    bean.setHeight(element.getEheight());
                                    bean.setSuffix(element.getSuffix());
                                    bean.setSize(element.getFileSize());
                                    bean.setMd5(element.getMd5());
                                    uploadElements.add(bean);
                                }

                                // The media list is serialized to JSON and stored on the bean, and
                                // createBlog then sends it as the blogMediaJson parameter.
                                String json = JsonUtils.toJson(uploadElements);
                                data.setBlogMediaJson(json);
                                createBlog(data);
                            } else {
                                // On crop failure the dialog opened above is closed here, since
                                // createBlog, which would otherwise close it, is never reached.
                                dismissProgressDialog();
                                ToastAlone.showToast(mContext, "视频裁剪失败");
                            }
                        }
                    });
                } else if (contentFragment == iWantBuyFragment) {
                    //我想买
                    BlogBean data = iWantBuyFragment.getUploadData();
                    if (null == data) {
                        return;
                    }
                    showProgressDialog();
                    // The buy branch repeats the sell branch step for step, and only the fragment
                    // that supplies the BlogBean differs, so any change to how media is packed
                    // must be made in both callbacks.
                    AppBlogConfig.cropVideoAndPublish(data, new AppBlogConfig.OnCropVideoCallBack() {
                        @Override
                        public void onCropVideoCallBack(boolean result) {
                            if (result) {
                                List<ElementBean> elements = AppVariablesData.getSelectedElement();
                                List<UploadElementBean> uploadElements = new ArrayList<>();
                                for (ElementBean element : elements) {
                                    UploadElementBean bean = new UploadElementBean();
                                    bean.setId(element.getEid());
                                    String type = element.getType();
                                    if (type.equals("video")) {
                                        bean.setLength(element.getTimeLength());
                                        bean.setType("video");
                                    } else {
                                        bean.setType("image");
                                    }
                                    bean.setWidth(element.getEwidth());
                                    bean.setHeight(element.getEheight());
                                    bean.setSuffix(element.getSuffix());
                                    bean.setSize(element.getFileSize());
                                    bean.setMd5(element.getMd5());
                                    uploadElements.add(bean);
                                }

                                String json = JsonUtils.toJson(uploadElements);
                                data.setBlogMediaJson(json);
                                createBlog(data);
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


    /**
     * 创建供需
     *
     * @param data
     */
    private void createBlog(BlogBean data) {
        // Each BlogBean field is copied into a form parameter under a fixed key; the keys must
        // match what the create endpoint reads, so renaming one changes what the server receives.
        HttpParams params = new HttpParams();
        params.put("blogId", data.getBlogId());
        params.put("blogDescription", data.getBlogDescription());
        params.put("blogMediaJson", data.getBlogMediaJson());
        params.put("blogType", data.getBlogType());
        params.put("extLink", data.getExtLink());
        params.put("productName", data.getProductName());
        params.put("receiveAddress", data.getReceiveAddress());
        params.put("receiveAddressDisplay", data.getReceiveAddressDisplay());
        params.put("sendAddress", data.getSendAddress());
        params.put("sendAddressDisplay", data.getSendAddressDisplay());
        params.put("transportType", data.getTransportType());
        params.put("userId", data.getUserId());
        // The observer registers its Disposable with the activity through addDisposable. The
        // progress dialog opened before cropping is closed in onNext, onError and onComplete.
        ApiCreateBlog.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> value) {
                dismissProgressDialog();
                // A code of 1 counts as success: subscribers receive a RefreshBlogEvent, the user
                // is taken to MyPublishActivity, and this screen finishes, which also empties the
                // shared media lists in onDestroy. Any other code shows the server's msg and keeps
                // the filled form open for another attempt.
                if (value.code == 1) {
                    EventBus.getDefault().post(new RefreshBlogEvent());
                    gotoActivity(MyPublishActivity.class);
                    finish();
                } else {
                    ToastAlone.showToast(mContext, value.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                // An error only closes the dialog; no message is shown and the form keeps its
                // content.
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

    private void loadData() {
    }

    /**
     * The sell button starts unselected, so performClick passes its guard and shows the sell
     * fragment through the listener set up in initListener.
     */
    private void initData() {
        //默认显示我想卖
        mBtnIWantSell.performClick();
    }

    /**
     * 显示frgment
     *
     * @param type 0为我要卖Fragment
     *             1为我要买Fragment
     */
    private void showFragment(int type) {
        // Removing the current fragment and adding the target happen in one transaction, so the
        // container never holds both fragments after the commit.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        //移除当前fragment
        if (contentFragment != null) {
            // The outgoing fragment is removed rather than hidden. After the commit its isAdded is
            // false, so switching back to it takes the add branch again.
            fragmentTransaction.remove(contentFragment);
        }
        //show
        switch (type) {
            // Only the values 0 and 1 are handled; any other type leaves contentFragment as it
            // was, and that fragment was already queued for removal above.
            case iWantSellType:
                contentFragment = iWantSellFragment;
                break;
            case iWantBuyType:
                contentFragment = iWantBuyFragment;
                break;
        }
        if (!contentFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_container, contentFragment);
        } else {
            fragmentTransaction.show(contentFragment);
        }
        //清空fragment 之前所选择的模式
        AppVariablesData.getSelectBean().clear();
        //移除之前所准备好的所有媒体文件
        AppVariablesData.getSelectedElement().clear();
        // commitNowAllowingStateLoss runs the transaction synchronously, so the new fragment is
        // attached when this method returns. It also does not throw if the activity's state has
        // already been saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InputDesEvent event) {
        // While the overlay is open both tab buttons are hidden, so showFragment cannot run and
        // swap out the fragment that will receive the edited text.
        mBtnIWantSell.setVisibility(View.GONE);
        mBtnIWantBuy.setVisibility(View.GONE);
        mLlInputRoot.setVisibility(View.VISIBLE);
        // The keyboard is opened and the field is filled with the event's text, so the overlay
        // edits what the fragment already holds rather than starting empty.
        SoftKeyboardUtil.openKeybord(mEtInputDes);

        //展开大块输入框
        mEtInputDes.setText(event.getText());
        //获取焦点
        mEtInputDes.requestFocus();

        //设置EditText能获取到焦点
        mEtInputDes.setFocusable(true);
        mEtInputDes.setFocusableInTouchMode(true);
        //根据可见区域高度将EditText撑到最高
        final int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.dp_120);
        final View decorView = mContext.getWindow().getDecorView();
        // On every layout pass the visible window frame is measured, and the EditText is sized to
        // the frame's bottom minus the dp_120 offset. For example, a frame bottom of 1400 px with
        // an offset of 360 px gives a height of 1040 px.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // This holds the last computed height for this listener. Starting it at -1 makes the
            // first pass count as a change whenever the computed height is not -1.
            private int mKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int newHeight = rect.bottom - dimensionPixelOffset;

                // The height is written only while isFixInputHeight is false and the value differs
                // from the last one seen. This class only ever sets the flag to true, so after the
                // first adjustment later passes just update mKeyboardHeight.
                if (isFixInputHeight == false && mKeyboardHeight != newHeight) {
                    ViewGroup.LayoutParams layoutParams = mEtInputDes.getLayoutParams();
                    layoutParams.height = newHeight;
                    mEtInputDes.setLayoutParams(layoutParams);
                    isFixInputHeight = true;
                }
                mKeyboardHeight = newHeight;
            }
        });
        //完成按钮
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edited text goes to whichever fragment is active, chosen by its runtime
                // type; the back button below closes the overlay without passing any text.
                if (contentFragment instanceof IWantBuyFragment) {
                    iWantBuyFragment.setInputText(mEtInputDes.getText().toString());
                } else if (contentFragment instanceof IWantSellFragment) {
                    iWantSellFragment.setInputText(mEtInputDes.getText().toString());
                }

                mLlInputRoot.setVisibility(View.GONE);
                mBtnIWantBuy.setVisibility(View.VISIBLE);
                mBtnIWantSell.setVisibility(View.VISIBLE);
                // Closing the overlay hides the keyboard and shows the tab buttons again, so the
                // user can switch tabs once more.
                SoftKeyboardUtil.hideKeyboardByManager(mContext);
            }
        });
        //输入框的返回按钮
        mFlBackInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlInputRoot.setVisibility(View.GONE);
                mBtnIWantBuy.setVisibility(View.VISIBLE);
                mBtnIWantSell.setVisibility(View.VISIBLE);
                SoftKeyboardUtil.hideKeyboardByManager(mContext);
            }
        });
    }

}
