/*
 * Lets the user delete their account from a single row guarded by a confirmation dialog.
 * Confirming calls the delete API. On a success code the handler wipes the local login state,
 * assigns a fresh random user id, announces the logout through EventBus and finishes. A failed
 * request or a non-success code leaves everything unchanged.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiDeleteUserById;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.LogoutEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import io.reactivex.disposables.Disposable;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class SettingAccountActivity extends BaseActivity {

    private ImageView mIvBack;
    private FrameLayout mFlBack;
    private View mViewTitleLine;
    private FrameLayout mFlCancelAnAccountRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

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
        mFlCancelAnAccountRoot = findViewById(R.id.fl_cancel_an_account_root);
    }

    private void initView() {
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mFlCancelAnAccountRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Shows the unregister warning in the dialog style named by
                // "tips_sure_and_cancel". The negative button only dismisses, so the request runs
                // only on the positive button.
                showCustomDialog(getString(R.string.unregister_user_tips), "tips_sure_and_cancel")
                        .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                // The dialog is dismissed before the request starts, so it is not
                                // left open while the call is running.
                                dialog.dismiss();
                                deleteUserById();
                            }
                        });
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
     * --------------------------------------------------------------------
     * api
     * --------------------------------------------------------------------
     */

    /**
     * 个人中心 - 注销账号 - 点击 "确定"
     */
    private void deleteUserById() {
        ApiDeleteUserById.create().start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Hands the subscription to BaseActivity's addDisposable, so the request is
                // tracked together with the activity.
                addDisposable(d);
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                // Only code 1 triggers cleanup. Login is marked false, the logout flag is set,
                // stored user info is removed, and a new random UUID becomes the current id. Here
                // the UUID keeps its hyphens, so it is 36 characters long. The id lives in
                // AppConfig.currentUserId, so it survives cleanAll and is then passed to
                // setUserId.
                if (response.code == 1) {
                    // 清空用户信息相关
                    App.setLogin(false);
                    UserInfoUtils.setLogoutFlag(true);
                    UserInfoUtils.removeUserInfo();
                    AppConfig.currentUserId = UUID.randomUUID().toString();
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
}
