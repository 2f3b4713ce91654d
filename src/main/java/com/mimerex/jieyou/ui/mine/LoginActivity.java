/*
 * Login screen that signs a user in with a phone number plus either an SMS code or a password.
 * onCreate finds the views, starts in code mode and attaches listeners. The mode toggle's label
 * decides which mode is active, and loginMode mirrors it for the login button. Requesting a code
 * checks the phone field and stores the number in loginInputPhoneText, which code login later
 * reuses. Both login requests hand a successful result to loginSuccess, which stores the returned
 * user id and tokens, posts three EventBus events and closes the screen.
 */
package com.mimerex.jieyou.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiLogin;
import com.mimerex.jieyou.api.request.ApiLoginVerificationCode;
import com.mimerex.jieyou.api.request.ApiSendSms;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.LoginSuccessBean;
import com.mimerex.jieyou.model.event.CheckAppVerEvent;
import com.mimerex.jieyou.model.event.ImConnectionEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.UserAgreementActivity;
import com.mimerex.jieyou.utils.CountDownTimerUtils;
import com.mimerex.jieyou.utils.SpanUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView   mIvBack;
    private TextView    mTvIdentifyingCodeLogin, mTvGetIdentifyingCode;
    private TextView mTvPhoneLogin;
    private View     mViewInputPhoneLine;
    private EditText mEtInputPhone;
    private View     mViewInputPwdLine;
    private EditText mEtInputPwd;
    /**
     * Its selected state records whether the user accepted the agreements; initView resets it to
     * false, and both this icon and the plain words of the agreement sentence flip it.
     */
    private ImageView   mIvAgreement;
    private TextView    mTvAgreement;
    private Button      mBtnLogin;
    /**
     * Changed only by initView and the mode toggle; the login button reads it to choose which
     * request to send.
     */
    private int         loginMode          = 0;  // 0表示以验证码方式登录，1表示以密码登录
    /**
     * Phone number last read from the input field, trimmed. It is set when a code is requested or
     * a password login is tried, and is null before that, so code login does nothing if no code
     * was ever requested. Code login sends this stored value, not the field's current text.
     */
    private String      loginInputPhoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // findView must run first because initView and initListener use the fields it fills.
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mBtnLogin = findViewById(R.id.btn_login);
        mEtInputPwd = findViewById(R.id.et_input_pwd);
        mEtInputPhone = findViewById(R.id.et_input_phone);
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mTvIdentifyingCodeLogin = findViewById(R.id.tv_identifying_code_login);
        mTvGetIdentifyingCode = findViewById(R.id.tv_get_identifying_code);
        mTvPhoneLogin = findViewById(R.id.tv_phone_login);
        mViewInputPhoneLine = findViewById(R.id.view_input_phone_line);
        mViewInputPwdLine = findViewById(R.id.view_input_pwd_line);
        mIvAgreement = findViewById(R.id.iv_agreement);
        mTvAgreement = findViewById(R.id.tv_agreement);
    }

    private void initView() {
        // Starts in code mode. The toggle shows the password-login label, which names the mode it
        // switches to, and the second field takes digits shown in clear text.
        mTvIdentifyingCodeLogin.setText(getString(R.string.password_login));
        mEtInputPwd.setHint(getString(R.string.please_input_identifying));
        loginMode = 0;
        mEtInputPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtInputPwd.setTransformationMethod(new SingleLineTransformationMethod());
        mIvAgreement.setSelected(false);
        SpanUtils builder = new SpanUtils();
        String str = getString(R.string.agree_user_agreement_and_prvacy_policy);
        // Both titles must occur in the resource string, the user agreement before the privacy
        // one. Otherwise indexOf returns -1 or the positions are out of order, and substring
        // throws. The lengths 8 and 6 used below are the character counts of these two titles,
        // brackets included.
        int firstStartPos = str.indexOf("《用户许可协议》");
        int secondStartPos = str.indexOf("《隐私协议》");
        // Built as four segments: the leading text, the agreement title, the middle text and the
        // privacy title. Each has its own click span. The plain segments toggle the agreement icon
        // and draw in black; the titles open UserAgreementActivity and draw in the link color.
        // Text after the privacy title is never appended, so it does not appear.
        builder.append(str.substring(0, firstStartPos))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mIvAgreement.isSelected()) {
                            mIvAgreement.setSelected(false);
                        } else {
                            mIvAgreement.setSelected(true);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                })
                .append(str.substring(firstStartPos, firstStartPos + 8))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle bundle = new Bundle();
                        bundle.putString("path", "user_agreement");
                        Intent intent = new Intent(mContext, UserAgreementActivity.class);
                        // If a UserAgreementActivity is already in the task, the activities above
                        // it are cleared instead of stacking another copy on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(mContext, R.color.color_3A77B1));
                    }
                })
                .append(str.substring(firstStartPos + 8, secondStartPos))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mIvAgreement.isSelected()) {
                            mIvAgreement.setSelected(false);
                        } else {
                            mIvAgreement.setSelected(true);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                })
                .append(str.substring(secondStartPos, secondStartPos + 6))
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Bundle bundle = new Bundle();
                        // Same launch as the agreement title, but with "privacy_policy" as the
                        // path extra.
                        bundle.putString("path", "privacy_policy");
                        Intent intent = new Intent(mContext, UserAgreementActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(mContext, R.color.color_3A77B1));
                    }
                });
        SpannableStringBuilder agreementContent = builder.create();
        mTvAgreement.setText(agreementContent);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so none of
        // the four segments would respond.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvIdentifyingCodeLogin.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The mode is decided by comparing the toggle's current label with the string
                // resources, so the label itself acts as the mode state, and loginMode is updated
                // to match.
                if (mTvIdentifyingCodeLogin.getText().toString().equals(getString(R.string.password_login))) {
                    loginMode = 1;
                    mTvIdentifyingCodeLogin.setText(getString(R.string.identifying_code_login));
                    // Password mode hides the get-code button, clears any typed code and masks the
                    // input.
                    mTvGetIdentifyingCode.setVisibility(View.GONE);
                    mEtInputPwd.setHint(getString(R.string.please_input_pwd));
                    mEtInputPwd.setText("");
                    mEtInputPwd.setTransformationMethod(new PasswordTransformationMethod());
                    mEtInputPwd.setInputType(144);
                } else if (mTvIdentifyingCodeLogin.getText().toString().equals(getString(R.string.identifying_code_login))) {
                    loginMode = 0;
                    mTvIdentifyingCodeLogin.setText(getString(R.string.password_login));
                    mTvGetIdentifyingCode.setVisibility(View.VISIBLE);
                    mEtInputPwd.setHint(getString(R.string.please_input_identifying));
                    mEtInputPwd.setText("");
                    // Back in code mode the field shows clear text again and accepts only digits,
                    // matching what initView sets up.
                    mEtInputPwd.setTransformationMethod(new SingleLineTransformationMethod());
                    mEtInputPwd.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        });

        mTvGetIdentifyingCode.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                loginInputPhoneText = mEtInputPhone.getText().toString().trim();
                // Accepted lengths are 6 to 11 characters after trimming. For example, "12345" (5)
                // or a 12-digit string turns the line and text orange and sends nothing.
                // loginInputPhoneText still keeps the rejected value, and the text watcher uses it
                // to hold the highlight.
                if (loginInputPhoneText.length() < 6) {
                    mViewInputPhoneLine.setBackgroundColor(getResources().getColor(R.color.color_F9752B));
                    mEtInputPhone.setTextColor(getResources().getColor(R.color.color_F9752B));
                } else if (loginInputPhoneText.length() > 11) {
                    mViewInputPhoneLine.setBackgroundColor(getResources().getColor(R.color.color_F9752B));
                    mEtInputPhone.setTextColor(getResources().getColor(R.color.color_F9752B));
                } else {
                    mEtInputPwd.setEnabled(true);
                    mEtInputPwd.requestFocus();
                    // Focus moves to the code field before the request is sent; the countdown
                    // starts only after the server answers.
                    getIdentifying();
                }
            }
        });

        mEtInputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The orange error colors stay while the field still equals the last captured
                // number, and any other text restores the normal colors. For example, after
                // "12345" is rejected, typing "123456" clears the highlight. The captured number
                // can also be one that passed the check, so the comparison is not limited to
                // rejected input.
                if (!TextUtils.isEmpty(loginInputPhoneText) && s.toString().equals(loginInputPhoneText)) {
                    mEtInputPhone.setTextColor(getResources().getColor(R.color.color_F9752B));
                    mViewInputPhoneLine.setBackgroundColor(getResources().getColor(R.color.color_F9752B));
                } else {
                    mEtInputPhone.setTextColor(getResources().getColor(R.color.color_333333));
                    mViewInputPhoneLine.setBackgroundColor(getResources().getColor(R.color.color_EEEEEE));
                }
            }
        });

        mBtnLogin.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The agreement icon's selected state gates both login modes. If it is unchecked,
                // a toast is shown and nothing is sent.
                if (!mIvAgreement.isSelected()) {
                    ToastAlone.showToast(mContext, getString(R.string.mast_agree_login_agreement));
                    return;
                }
                if (loginMode == 0) { //验证码登录
                    String identifyingCode = mEtInputPwd.getText().toString();
                    // Uses the number captured when the code was requested. An empty code, or no
                    // earlier request, silently does nothing.
                    if (!TextUtils.isEmpty(loginInputPhoneText) && !TextUtils.isEmpty(identifyingCode)) {
                        loginVerificationCod(identifyingCode);
                    }
                } else {  //密码登录
                    // Password login reads the phone field again itself and enforces only the
                    // 6-character minimum, with no upper bound, unlike the code request.
                    loginInputPhoneText = mEtInputPhone.getText().toString().trim();
                    if (loginInputPhoneText.length() < 6) {
                        mViewInputPhoneLine.setBackgroundColor(getResources().getColor(R.color.color_F9752B));
                        mEtInputPhone.setTextColor(getResources().getColor(R.color.color_F9752B));
                        return;
                    }
                    String pwd = mEtInputPwd.getText().toString();
                    // After the length check the phone number cannot be empty, so in practice this
                    // only skips an empty password.
                    if (!TextUtils.isEmpty(loginInputPhoneText) && !TextUtils.isEmpty(pwd)) {
                        loginByPwd(pwd);
                    }
                }
            }
        });

        // Same toggle as the plain-text spans in the agreement sentence, so tapping the icon or
        // the words around the links flips the same state.
        mIvAgreement.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (mIvAgreement.isSelected()) {
                    mIvAgreement.setSelected(false);
                } else {
                    mIvAgreement.setSelected(true);
                }
            }
        });
    }

    private void initData() {
    }

    private void loadData() {
    }

    /**
     * 获取验证码
     */
    private void getIdentifying() {
        HttpParams params = new HttpParams();
        params.put("mobile", loginInputPhoneText);
        // Sends the captured number as "mobile" and passes the subscription's disposable to
        // addDisposable. No progress dialog is shown, and an error or a code other than 1 is
        // ignored without any message.
        ApiSendSms.create().addParams(params).start(new BaseApi.ApiObserver<LoginSuccessBean>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onNext(BaseResponse<LoginSuccessBean> response) {
                if (response.code == 1) {
                    // Turns the get-code button into a countdown of 60000 ms ticking every 1000
                    // ms, that is, 60 one-second ticks.
                    new CountDownTimerUtils(mTvGetIdentifyingCode, 60000, 1000).start();
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 密码登录
     */
    private void loginByPwd(String pwd) {
        HttpParams params = new HttpParams();
        params.put("mobile", loginInputPhoneText);
        params.put("password", pwd);
        // onAccept shows the progress dialog, and both onNext and onError dismiss it. Only code 1
        // with non-null data goes on to loginSuccess. Other codes show the server's message, and
        // code 1 with null data does nothing more while the screen stays open.
        ApiLogin.create().addParams(params).start(new BaseApi.ApiObserver<LoginSuccessBean>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<LoginSuccessBean> result) {
                dismissProgressDialog();
                if (result.code == 1) {
                    LoginSuccessBean loginSuccessBean = result.data;
                    if (loginSuccessBean != null) {
                        loginSuccess(loginSuccessBean);
                    }
                } else {
                    ToastAlone.showToast(mContext, result.msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 验证码登录
     */
    private void loginVerificationCod(String verificationCode) {
        HttpParams params = new HttpParams();
        params.put("mobile", loginInputPhoneText);

        // The code is sent exactly as typed, without trimming, unlike the phone number.
        params.put("verificationCode", verificationCode);
        // Same callback flow as loginByPwd, with verificationCode sent in place of password.
        ApiLoginVerificationCode.create().addParams(params).start(new BaseApi.ApiObserver<LoginSuccessBean>() {
            @Override
            public void onAccept(Disposable disposable) {
                showProgressDialog();
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<LoginSuccessBean> result) {
                dismissProgressDialog();
                if (result.code == 1) {
                    LoginSuccessBean loginSuccessBean = result.data;
                    if (loginSuccessBean != null) {
                        loginSuccess(loginSuccessBean);
                    }
                } else {
                    ToastAlone.showToast(mContext, result.msg);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                dismissProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loginSuccess(LoginSuccessBean remoteLoginSuccessBean) {
        // currentUserId is set even when the id is empty, while the stored id and tokens are
        // written only when non-empty. An empty field in the response therefore leaves any
        // previously stored value in place.
        AppConfig.currentUserId = remoteLoginSuccessBean.getUserId();
        UserInfoUtils.setLogoutFlag(false);
        if (!TextUtils.isEmpty(remoteLoginSuccessBean.getUserId())) {
            UserInfoUtils.setUserId(remoteLoginSuccessBean.getUserId());
        }
        if (!TextUtils.isEmpty(remoteLoginSuccessBean.getToken())) {
            UserInfoUtils.setLoginToken(remoteLoginSuccessBean.getToken());
        }
        if (!TextUtils.isEmpty(remoteLoginSuccessBean.getImToken())) {
            UserInfoUtils.setImToken(remoteLoginSuccessBean.getImToken());
        }
        // Login state and stored values are set before the events are posted, so a subscriber that
        // reads them on receipt sees the new session.
        App.setLogin(true);
        EventBus.getDefault().post(new CheckAppVerEvent());
        EventBus.getDefault().post(new UpdateUserAccountInfoEvent(true));
        // The IM token goes into the event straight from the response, even when it is empty and
        // so was not stored above.
        EventBus.getDefault().post(new ImConnectionEvent(remoteLoginSuccessBean.getImToken()));
        // The screen closes only on success; on failure it stays open for another try.
        finish();
    }
}
