/*
 * Lets the user set a remark name for a friend. The nickName, remark and userId extras come from
 * SettingChatUserInfoActivity's remark row. The field hint shows the current remark, or the
 * nickname when there is none. Complete sends whatever text is in the field; on code 1 it posts
 * UserInfoWithRelaionshipEvent carrying that remark and closes, and the previous screen's
 * subscriber then updates its label.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddRemark;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.UserInfoWithRelaionshipEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

public class SettingRemarkActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private Button mBtnComplete;
    private EditText mEtInputRemark;
    private TextView mTvRemark;
    private View mViewTitleLine;


    /**
     * These three stay null when the intent has no extras; userId is then sent as the friend id as
     * it is.
     */
    private String nickName;
    private String remark;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_remark);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);
        mEtInputRemark = (EditText) findViewById(R.id.et_input_remark);
        mTvRemark = (TextView) findViewById(R.id.tv_remark);
        mViewTitleLine = findViewById(R.id.view_title_line);
    }

    private void initView() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                nickName = extras.getString("nickName");
                remark = extras.getString("remark");
                userId = extras.getString("userId");
            }
        }

        // Same choice as the label on the previous screen: the remark when it is non-empty,
        // otherwise the nickname. For example, remark "" with nickName "Lee" shows "Lee".
        if (TextUtils.isEmpty(remark)) {
            mEtInputRemark.setHint(nickName);
        } else {
            mEtInputRemark.setHint(remark);
        }

    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                finish();
            }
        });

        mBtnComplete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // The text goes out without a check, so an empty field is sent too. The event that
                // follows then leaves the previous screen's label unchanged, because its
                // subscriber skips empty remarks.
                String remark = mEtInputRemark.getText().toString();
                addRemark(remark);
            }
        });
    }

    /**
     * The parameter shadows the remark field, so both the request and the success event use the
     * newly typed text, not the one passed in the extras.
     */
    private void addRemark(String remark) {
        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId);
        params.put("friendUserId", userId);
        params.put("remark", remark);

        ApiAddRemark.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    // 设置备注成功
                    UserInfoWithRelaionshipEvent event = new UserInfoWithRelaionshipEvent();
                    // Putting the saved remark in the event is what lets
                    // SettingChatUserInfoActivity show it straight away.
                    event.setRemark(remark);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable disposable) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private void initData() {

    }

    private void loadData() {

    }

}
