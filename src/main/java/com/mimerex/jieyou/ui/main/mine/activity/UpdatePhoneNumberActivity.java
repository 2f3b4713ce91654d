/*
 * Lets the user replace the account's mobile number in two steps: request an SMS code for a new
 * number, then submit that number with the code. The get-code click checks the trimmed number,
 * stores it in loginInputPhoneText, unlocks the code field and calls getIdentifying. The save
 * click calls updateMobile, which sends that same stored number rather than the field's current
 * text, so a code must be requested before saving. A text watcher recolours the number field
 * against the stored value, and an SMS reply with code 1 starts a countdown on the get-code label.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiSendSms;
import com.mimerex.jieyou.api.request.ApiUpdateMobile;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.LoginSuccessBean;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.CountDownTimerUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

/**
 * @描述: 修改手机号
 */
public class UpdatePhoneNumberActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewLine;
    private View mViewTitleLine;
    private Button mBtnSave;
    private ConstraintLayout mLlInputRoot;
    private EditText mEtInputNewPhoneNumber;
    private EditText mEtIdentifyingCode;
    private TextView mTvGetIdentifyingCode;
    /**
     * Number captured at the most recent get-code click, trimmed; null until the first click. It
     * is shared by the text watcher, getIdentifying and updateMobile.
     */
    private String loginInputPhoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, since findViewById only finds views in the
        // content view; initListener then relies on the fields findView filled.
        setContentView(R.layout.activity_update_phone_number);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mBtnSave = findViewById(R.id.btn_save);
        mLlInputRoot = findViewById(R.id.ll_input_root);
        mEtInputNewPhoneNumber = findViewById(R.id.et_input_new_phone_number);
        mEtIdentifyingCode = findViewById(R.id.et_identifying_code);
        mTvGetIdentifyingCode = findViewById(R.id.tv_get_identifying_code);
        mViewLine = findViewById(R.id.view_line);
        mViewTitleLine = findViewById(R.id.view_title_line);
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

        mTvGetIdentifyingCode.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Stored even when it fails the length check below, so the text watcher compares
                // later edits against a rejected number too.
                loginInputPhoneText = mEtInputNewPhoneNumber.getText().toString().trim();
                // Numbers under six characters after trimming, such as "12345", only turn the text
                // orange and send no SMS request.
                if (loginInputPhoneText.length() < 6) {
                    mEtInputNewPhoneNumber.setTextColor(getResources().getColor(R.color.color_F9752B));
                } else {
                    // Focus moves to the code field so the user can type the SMS code right after
                    // requesting it.
                    mEtIdentifyingCode.setEnabled(true);
                    mEtIdentifyingCode.requestFocus();
                    getIdentifying();
                }
            }
        });

        mEtInputNewPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Grey while nothing has been requested or the text differs from the stored
                // number, orange when it matches. Example: after clicking with "12345", typing a
                // sixth digit makes the text differ and turns it grey; deleting back to "12345"
                // turns it orange again.
                if (TextUtils.isEmpty(loginInputPhoneText) || !s.toString().equals(loginInputPhoneText)) {
                    mEtInputNewPhoneNumber.setTextColor(getResources().getColor(R.color.color_333333));
                } else {
                    mEtInputNewPhoneNumber.setTextColor(getResources().getColor(R.color.color_F9752B));
                }

            }
        });


        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {

                // The code is sent untrimmed; only an empty field is rejected here, with a toast
                // and no request.
                String identifyingCode = mEtIdentifyingCode.getText().toString();
                if (!TextUtils.isEmpty(identifyingCode)) {
                    updateMobile(identifyingCode);
                } else {
                    ToastAlone.showToast(mContext, "请输入验证码");
                }
            }
        });
    }

    /**
     * Posts the current user id, the number stored at the last get-code click and the typed code.
     */
    private void updateMobile(String identifyingCode) {

        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("mobile", loginInputPhoneText);
        params.put("verificationCode", identifyingCode);
        ApiUpdateMobile.create().addParams(params).start(new BaseApi.ApiObserver<String>(){

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> stringBaseResponse) {
                int code = stringBaseResponse.code;

                // The server's message is shown whatever the response code, and the screen stays
                // open either way.
                ToastAlone.showToast(mContext, stringBaseResponse.msg);

            }

            @Override
            public void onAccept(Disposable d) {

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
     * 发送短信验证码
     *
     */
    private void getIdentifying() {
        HttpParams params = new HttpParams();
        // Only the stored number is sent; the request carries no user id.
        params.put("mobile", loginInputPhoneText);

        ApiSendSms.create().addParams(params).start(new BaseApi.ApiObserver<LoginSuccessBean>() {

            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is handed to the base activity's addDisposable.
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<LoginSuccessBean> loginSuccessBeanBaseResponse) {

                // Only code 1 starts the countdown; any other code, or an error, leaves the label
                // unchanged with no message.
                if (loginSuccessBeanBaseResponse.code == 1) {
                    // A new timer is created on every successful request, and 60000 and 1000 are
                    // passed to it as given.
                    CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(mTvGetIdentifyingCode, 60000, 1000);
                    countDownTimerUtils.start();
                }
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void loadData() {

    }
}
