/*
 * Lets the user type a report about a post and sends it together with the user and post
 * identifiers taken from the launch extras. onCreate inflates the layout, caches the views, reads
 * the extras and wires the back and submit clicks. The initData and loadData steps are empty. On
 * submit, the trimmed text is checked: empty text only shows a toast, and any other text goes to
 * report. report builds the request parameters, registers the subscription with the base activity,
 * and closes the screen only when the response code is 1.
 */
package com.mimerex.jieyou.ui.main.supply_and_demand.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiReport;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

public class ReportActivity extends BaseActivity {


    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;

    private EditText mEtInputFeedback;
    private Button mBtnSave;

    /**
     * Filled from the "userId" and "blogId" launch extras in initView. They stay null when the
     * intent has no extras or lacks a key, and they are sent to the server as they are.
     */
    private String userId;
    private String blogId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // findView must run before initListener, because the listeners are attached to the views
        // it caches.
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

    private void initView() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                userId = bundle.getString("userId");
                blogId = bundle.getString("blogId");
            }
        }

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
                // Trimming makes whitespace-only input count as empty: "   " becomes "", and that
                // shows the toast instead of sending.
                String feedbackInfo = mEtInputFeedback.getText().toString().trim();
                if (!TextUtils.isEmpty(feedbackInfo)) {
                    report(feedbackInfo);
                } else {
                    ToastAlone.showToast(mContext, "反馈不能为空");
                }
            }
        });


    }

    /**
     * Sends three parameters, "userId", "blogId" and "report", through ApiReport using the
     * identifiers read in initView.
     */
    private void report(String feedbackInfo) {
        HttpParams params = new HttpParams();
        params.put("userId", userId);
        params.put("blogId", blogId);
        params.put("report", feedbackInfo);

        ApiReport.create()
                .addParams(params)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is passed to the base activity's addDisposable as soon
                        // as the request is subscribed.
                        addDisposable(d);
                    }

                    @Override
                    public void onAccept(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        // Only code 1 counts as success. It shows a toast and then finishes the
                        // activity. Any other code, like an error, leaves the screen as it is with
                        // the text still entered.
                        if (response.code == 1) {
                            ToastAlone.showToast(mContext, "举报成功");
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

    private void initData() {
    }

    private void loadData() {
    }

}
