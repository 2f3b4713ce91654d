/*
 * Lets the logged-in user set a new password by typing it twice. The save click checks that both
 * entries are non-empty, passes the length check and match, then setPassword posts the user id
 * from AppConfig, the mobile from UserInfoUtils and the new password. A progress dialog covers the
 * request from onAccept until onNext, onError or onComplete, and the screen closes only when the
 * server answers with code 1.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiSetPassword;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

/**
 * @描述: 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private LinearLayout mLlInputRoot;
    private EditText mEtInputNewPwd;
    private EditText mEtInputConfirmPwd;
    private Button mBtnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mLlInputRoot = findViewById(R.id.ll_input_root);
        mEtInputNewPwd = findViewById(R.id.et_input_new_pwd);
        mEtInputConfirmPwd = findViewById(R.id.et_input_confirm_pwd);
        mBtnSave = findViewById(R.id.btn_save);
    }

    private void initData() {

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

        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {

                // Both entries are read untrimmed, so spaces count toward length and must match
                // exactly.
                String newPwd = mEtInputNewPwd.getText().toString();
                String confirmPwd = mEtInputConfirmPwd.getText().toString();
                // TextUtils.isEmpty treats null and "" alike; if either field is empty the user
                // sees the empty-password toast and nothing else is checked.
                if (!TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
                    if (newPwd.length() <= 6 && confirmPwd.length() <= 6) {
                        ToastAlone.showToast(mContext, "密码必须大于6位数");
                    } else if (!newPwd.equals(confirmPwd)) {
                        ToastAlone.showToast(mContext, "两次密码必须一致");
                    } else {
                        setPassword(newPwd);
                    }

                } else {
                    ToastAlone.showToast(mContext, "密码不能为空");
                }
            }
        });
    }

    /**
     * Only newPwd is sent; the confirmation entry has already been checked against it by the
     * caller.
     */
    private void setPassword(String newPwd) {

        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("mobile", UserInfoUtils.getMobile());
        params.put("password", newPwd);

        ApiSetPassword.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable d) {
                // The dialog opens as the request starts, and every terminal callback below
                // dismisses it.
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> stringBaseResponse) {

                dismissProgressDialog();

                // On any other code the dialog closes but the screen stays open with no message
                // shown.
                if (stringBaseResponse.code == 1) {
                    ToastAlone.showToast(mContext, "设置密码成功");
                    finish();
                }

            }

            @Override
            public void onError(Throwable e) {
                // Failures only close the dialog; the user gets no toast and can press save again.
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                dismissProgressDialog();
            }
        });

    }

    private void loadData() {

    }
}
