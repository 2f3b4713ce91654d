/*
 * Shows two switches that control oil-circle visibility with one friend, and saves each change at
 * once. initView reads the extras, chooses the pronoun from sex, and sets both switches from auth
 * through showAuth. Both switches share one listener, which skips changes made by code. A user
 * toggle rebuilds the full value from both switches and hands it to addAuth. Success stores that
 * value in auth; a failure code or a network error puts the switches back to auth.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddAuth;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.UserInfoWithRelaionshipEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.ToastAlone;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * 油圈权限
 * Extras (Strings): "userId" the friend, "sex" ("1" male, "0" female) for the wording, "auth" the
 * permission I have set for this friend. auth is a number made of two flags:
 * {@link #AUTH_HIDE_MINE} (the friend may not see my oil circle) and {@link #AUTH_HIDE_HIS} (I do
 * not see the friend's), so "0" none, "1", "2", "3" both; "" is read as "0". Each switch change is
 * sent at once with ApiAddAuth (loginUserId, friendUserId, auth).
 */
public class FriendPermissionActivity extends BaseActivity {

    /**
     * 不让他看我的油圈
     */
    public static final int AUTH_HIDE_MINE = 1;
    /**
     * 不看他的油圈
     */
    public static final int AUTH_HIDE_HIS = 2;

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private TextView mTvHideMyOilGroup;
    private Switch mSwHideMyOilGroup;
    private TextView mTvHideHisOilGroup;
    private Switch mSwHideHisOilGroup;

    private String userId;
    private String sex;
    /**
     * The value the server has; switches are put back to it when a change fails.
     */
    private int auth;
    /**
     * Set while the switches are changed by code, so that does not send a request.
     */
    private boolean isSettingSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_permission);
        findView();
        // initView sets the switches before initListener attaches the listener, so the initial
        // state sends nothing; the isSettingSwitch guard matters for the later restores.
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mTvHideMyOilGroup = findViewById(R.id.tv_hide_my_oil_group);
        mSwHideMyOilGroup = findViewById(R.id.sw_hide_my_oil_group);
        mTvHideHisOilGroup = findViewById(R.id.tv_hide_his_oil_group);
        mSwHideHisOilGroup = findViewById(R.id.sw_hide_his_oil_group);
    }

    private void initView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            userId = bundle.getString("userId");
            sex = bundle.getString("sex");
            // Without extras, auth stays 0 and both switches start off.
            auth = parseAuth(bundle.getString("auth"));
        }
        String him;
        // Any other value, including null, gets the neutral permission_ta wording.
        if ("1".equals(sex)) {
            him = getString(R.string.permission_him);
        } else if ("0".equals(sex)) {
            him = getString(R.string.permission_her);
        } else {
            him = getString(R.string.permission_ta);
        }
        // The same pronoun is formatted into both labels.
        mTvHideMyOilGroup.setText(String.format(getString(R.string.permission_hide_my_oil_group), him));
        mTvHideHisOilGroup.setText(String.format(getString(R.string.permission_hide_his_oil_group), him));
        showAuth(auth);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both switches are read on each change, so toggling one keeps the other's bit. For
        // example, if hide-mine is already on and hide-his is switched on, newAuth is 1 | 2 = 3.
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made by showAuth end here without sending anything.
                if (isSettingSwitch) {
                    return;
                }
                int newAuth = 0;
                if (mSwHideMyOilGroup.isChecked()) {
                    newAuth |= AUTH_HIDE_MINE;
                }
                if (mSwHideHisOilGroup.isChecked()) {
                    newAuth |= AUTH_HIDE_HIS;
                }
                // Every user toggle sends its own request; no progress dialog blocks further
                // toggles.
                addAuth(newAuth);
            }
        };
        mSwHideMyOilGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        mSwHideHisOilGroup.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initData() {

    }

    private void loadData() {

    }

    /**
     * Returns a value limited to the two flags. For example, " 3 " gives 3; "6" gives 6 & 3 = 2;
     * null, "" or "abc" give 0.
     */
    private int parseAuth(String authString) {
        if (TextUtils.isEmpty(authString)) {
            return 0;
        }
        try {
            // Masking drops any bits other than the two flags.
            return Integer.parseInt(authString.trim()) & (AUTH_HIDE_MINE | AUTH_HIDE_HIS);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The flag is raised around both setChecked calls so the shared listener returns early.
     * CompoundButton only notifies when the checked state actually changes.
     */
    private void showAuth(int value) {
        isSettingSwitch = true;
        mSwHideMyOilGroup.setChecked((value & AUTH_HIDE_MINE) != 0);
        mSwHideHisOilGroup.setChecked((value & AUTH_HIDE_HIS) != 0);
        isSettingSwitch = false;
    }

    /**
     * 修改权限
     */
    private void addAuth(final int newAuth) {
        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId, new boolean[0]);
        params.put("friendUserId", userId, new boolean[0]);
        // Sent as a decimal string, for example "3" when both flags are set.
        params.put("auth", String.valueOf(newAuth), new boolean[0]);
        ApiAddAuth.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    // auth is updated only after the server confirms, so a later failure restores
                    // the last confirmed state rather than an attempt that failed.
                    auth = newAuth;
                    // UserInfoActivity reloads the profile, so it hands the new auth on next time.
                    EventBus.getDefault().post(new UserInfoWithRelaionshipEvent());
                } else {
                    ToastAlone.showToast(mContext, response.msg);
                    // Puts the switches back to the stored value without sending a request,
                    // because showAuth raises the guard.
                    showAuth(auth);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastAlone.showToast(mContext, getString(R.string.request_internet_exception));
                showAuth(auth);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
