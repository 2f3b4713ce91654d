/*
 * Collects a free-text suggestion and posts it, along with the current user id, through
 * ApiAddFeedback. The save button refuses empty or whitespace-only text with a toast. A response
 * with code 1 closes the screen; any other code leaves it open with the text still in place.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddFeedback;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

/**
 * 建议反馈
 */

public class FeedBackActivity extends BaseActivity {


    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private EditText mEtInputFeedback;
    private Button mBtnSave;

    /**
     * Views are bound before listeners are attached, so this order must be kept; initView,
     * initData and loadData have empty bodies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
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
        mEtInputFeedback = findViewById(R.id.et_input_feedback);
        mBtnSave = findViewById(R.id.btn_save);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Trimming first means input such as three spaces counts as empty and is refused,
                // and it is the trimmed text that gets sent.
                String feedback = mEtInputFeedback.getText().toString().trim();
                if(!TextUtils.isEmpty(feedback)){
                    addFeedback(feedback);
                }else {
                    ToastAlone.showToast(mContext, "反馈不能为空");
                }
            }
        });
    }

    private void addFeedback(String feedback) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("feedback", feedback);
        ApiAddFeedback.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Unlike the other empty callbacks here, this one registers the
                        // subscription with the activity through addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<String> apiResponse) {
                        // Only code 1 closes the screen. onError is empty, so a failed request
                        // leaves the screen and its text unchanged.
                        if(apiResponse.code == 1){
                            finish();
                        }
                    }

                    @Override
                    public void onAccept(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void initData() {

    }

    private void initView() {

    }

    private void loadData() {

    }
}
