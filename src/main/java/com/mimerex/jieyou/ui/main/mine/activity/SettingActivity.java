/*
 * Serves as the settings hub. Most rows open another screen, two open the agreement or privacy
 * text, one opens a web page and one opens the share sheet. The exit button calls the logout API.
 * On a success code it clears the local login state, assigns a new random id, disconnects the
 * RongIM client, posts the logout events and finishes. The preference row opens
 * PreferenceActivity, and this screen closes itself when that screen's UpdatePreferenceEvent
 * arrives. deleteUserById repeats the same cleanup after the delete API succeeds, without the
 * RongIM disconnect.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiDeleteUserById;
import com.mimerex.jieyou.api.request.ApiLogout;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.LogoutEvent;
import com.mimerex.jieyou.model.event.UpdatePreferenceEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.UserAgreementActivity;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.mimerex.jieyou.weiget.share.Share;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

    private ImageView mIvBack;
    private FrameLayout mFlBack;
    private View mViewTitleLine;
    private FrameLayout mFlVersionCodeRoot;
    private TextView mTvVersionCode;
    private FrameLayout mFlUpdatePwdRoot;
    private FrameLayout mFlUpdatePhoneNumberRoot;
    private FrameLayout mFlContactTheCustomerServiceRoot;
    private FrameLayout mFlFeedbackRoot;
    private FrameLayout mFlUserAgreementRoot;
    private FrameLayout mFlPrivacyPolicyRoot;
    private FrameLayout mFlCancelAnAccountRoot;
    private FrameLayout mFlMyBlacklist;
    private Button mBtnExitCurrentAccount;
    private FrameLayout mFlShareAppRoot;
    private FrameLayout mFlPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    /**
     * --------------------------------------------------------------------
     * 下面是一些常用方法
     * --------------------------------------------------------------------
     */

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mFlVersionCodeRoot = findViewById(R.id.fl_version_code_root);
        mTvVersionCode = findViewById(R.id.tv_version_code);
        mFlUpdatePwdRoot = findViewById(R.id.fl_update_pwd_root);
        mFlUpdatePhoneNumberRoot = findViewById(R.id.fl_update_phone_number_root);
        mFlContactTheCustomerServiceRoot = findViewById(R.id.fl_contact_the_customer_service_root);
        mFlFeedbackRoot = findViewById(R.id.fl_feedback_root);
        mFlUserAgreementRoot = findViewById(R.id.fl_user_agreement_root);
        mFlPrivacyPolicyRoot = findViewById(R.id.fl_privacy_policy_root);
        mFlCancelAnAccountRoot = findViewById(R.id.fl_cancel_an_account_root);
        mFlMyBlacklist = findViewById(R.id.fl_my_blacklist);
        mBtnExitCurrentAccount = findViewById(R.id.btn_exit_current_account);
        mFlShareAppRoot = findViewById(R.id.fl_share_app_root);
        mFlPreference = findViewById(R.id.fl_preference);
    }

    private void initView() {
        // The version label is a fixed "1.0" rather than a value read at runtime. The
        // cancel-account row starts hidden, so its listener only fires if that row is shown again.
        mTvVersionCode.setText("1.0");
        mFlCancelAnAccountRoot.setVisibility(View.GONE);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFlMyBlacklist.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(MyBlacklistActivity.class);
            }
        });

        mFlUpdatePwdRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(UpdatePwdActivity.class);
            }
        });

        mFlUpdatePhoneNumberRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(UpdatePhoneNumberActivity.class);
            }
        });

        mFlFeedbackRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(FeedBackActivity.class);
            }
        });

        mBtnExitCurrentAccount.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                logout();
            }
        });

        mFlPrivacyPolicyRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // UserAgreementActivity chooses what to show from the "path" extra.
                // FLAG_ACTIVITY_CLEAR_TOP means that if an instance already exists in the task,
                // the activities above it are cleared and that instance is reused.
                Bundle bundle = new Bundle();
                bundle.putString("path", "privacy_policy");
                Intent mIntent = new Intent(mContext, UserAgreementActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });

        mFlUserAgreementRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Bundle bundle = new Bundle();
                // Same launch as the privacy row, but the "user_agreement" path selects the
                // agreement text.
                bundle.putString("path", "user_agreement");
                Intent mIntent = new Intent(mContext, UserAgreementActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtras(bundle);
                startActivity(mIntent);
            }
        });

        mFlCancelAnAccountRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                gotoActivity(SettingAccountActivity.class);
            }
        });

        mFlContactTheCustomerServiceRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The contact page is opened in WebViewL1Activity, which receives the page address
                // through the "url" bundle extra.
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.vendor.example/app_docs/app/contactus.html");
                gotoActivity(WebViewL1Activity.class, bundle);
            }
        });

        mFlShareAppRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Builds the share sheet with a fixed title and content line, an empty image URL
                // and the link given to setWeixinShareUrl. Both listener callbacks are empty, so
                // nothing happens here after a share or a poster click.
                Share.build(mContext)
                        .setShareTitle("解油")
                        .setShareImageUrl("")
                        .setShareContent("链接油品行业的你我他")
                        .setWeixinShareUrl("https://www.vendor.example/app.html")
                        .setShareSucceedListener(new Share.Builder.ShareSucceedListener() {
                            @Override
                            public void shareSucceed(String file) {

                            }

                            @Override
                            public void clickPoster() {

                            }
                        })
                        .showShare(mContext);
            }
        });

        mFlPreference.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // When PreferenceActivity saves successfully, it posts UpdatePreferenceEvent, and
                // onMessageEvent below then finishes this screen.
                gotoActivity(PreferenceActivity.class);
            }
        });

    }


    /**
     * 用户注销
     */
    private void logout() {
        // Logs out on the server first, and only code 1 triggers the local cleanup. Other codes
        // and errors leave the user logged in and the screen open.
        ApiLogout.create()
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (response.code == 1) {
                            // 清空用户信息相关
                            App.setLogin(false);
                            UserInfoUtils.setLogoutFlag(true);
                            UserInfoUtils.removeUserInfo();
                            // Removing the four hyphens turns the 36-character UUID into a
                            // 32-character hex id. That id is kept in AppConfig across cleanAll
                            // and then passed to setUserId.
                            AppConfig.currentUserId = UUID.randomUUID().toString().replace("-", "");
                            SpUtil.getInstance(mContext).cleanAll();
                            UserInfoUtils.setUserId(AppConfig.currentUserId);

                            // Disconnects the RongIM client so that the logged-out session no
                            // longer holds the instant-messaging connection.
                            RongIM.getInstance().disconnect();
                            // 发送事件
                            EventBus.getDefault().post(new UpdateUserAccountInfoEvent(false));
                            EventBus.getDefault().post(new LogoutEvent());

                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 个人中心 - 注销账号 - 点击 "确定"
     */
    private void deleteUserById() {
        // Deletes the account through the API and, on code 1, runs the same cleanup as logout with
        // a hyphen-free id, but without the RongIM disconnect.
        ApiDeleteUserById.create().start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    // 清空用户信息相关
                    App.setLogin(false);
                    UserInfoUtils.setLogoutFlag(true);
                    UserInfoUtils.removeUserInfo();
                    AppConfig.currentUserId = UUID.randomUUID().toString().replace("-", "");
                    SpUtil.getInstance(mContext).cleanAll();
                    UserInfoUtils.setUserId(AppConfig.currentUserId);

                    // 发送事件
                    EventBus.getDefault().post(new UpdateUserAccountInfoEvent(false));
                    EventBus.getDefault().post(new LogoutEvent());

                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * 这里放开始执行的事件
     */
    private void initData() {
    }

    private void loadData() {
    }


    /**
     * Runs on the main thread whenever an UpdatePreferenceEvent is delivered and finishes this
     * screen, whatever preference value the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePreferenceEvent event) {
        finish();
    }
}
