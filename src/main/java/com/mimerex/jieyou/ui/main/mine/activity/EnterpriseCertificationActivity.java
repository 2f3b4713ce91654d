/*
 * Lets the user submit enterprise certification: a required company name, an optional website and,
 * optionally, a newly picked business-license image. The image is chosen in
 * ChooseLocalPhotoActivity once storage permissions pass. Its path comes back through a
 * ChooseBusinessLicenseEvent and is kept in businessLicensePath. On save, if that path points to
 * an existing file, the file is first uploaded to OSS, and the certification request is sent only
 * after the upload succeeds; otherwise the request is sent straight away. A response with code 1
 * posts an account update event and a certification update event, then closes the screen.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiEnterpriseCertification;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.ChooseBusinessLicenseEvent;
import com.mimerex.jieyou.model.event.UpdateEnterpriseCertificationEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.activity.ChooseLocalPhotoActivity;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.FileUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.utils.SoftKeyboardUtil;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 企业认证
 */

public class EnterpriseCertificationActivity extends BaseActivity {


    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private FrameLayout mFlSaveRoot;
    private Button mBtnSave;
    private RelativeLayout mRlCompanyNameRoot;
    private EditText mEtInputProductName;
    private TextView mTvCompanyName;
    private RelativeLayout mRlUploadRoot;
    private ImageView mIvUploadBusinessLicense;
    private TextView mTvMast;
    private TextView mTvUploadName;
    private RelativeLayout mRlCompanyHomePageRoot;
    private EditText mEtInputCompanyHomePageName;
    private TextView mTvCompanyHomePageName;
    private View mViewTitleLine;

    /**
     * Local path of the license picked on this screen. It stays null until a
     * ChooseBusinessLicenseEvent supplies a non-empty path, and from then on it decides whether
     * saving uploads first.
     */
    private String businessLicensePath;

    /**
     * Views are bound in findView before initView fills them and initListener attaches handlers,
     * so this order must be kept; initData and loadData have empty bodies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_certification);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter pressed while the home page field has focus hides the soft keyboard. The event
        // still goes to super, so default handling is kept, and this check runs for both key down
        // and key up.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            if(getCurrentFocus() == mEtInputCompanyHomePageName){
                SoftKeyboardUtil.hideKeyboard(this);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mFlSaveRoot = findViewById(R.id.fl_save_root);
        mBtnSave = findViewById(R.id.btn_save);
        mRlCompanyNameRoot = findViewById(R.id.rl_company_name_root);
        mEtInputProductName = findViewById(R.id.et_input_product_name);
        mTvCompanyName = findViewById(R.id.tv_company_name);
        mRlUploadRoot = findViewById(R.id.rl_upload_root);
        mIvUploadBusinessLicense = findViewById(R.id.iv_upload_business_license);
        mTvMast = findViewById(R.id.tv_mast);
        mTvUploadName = findViewById(R.id.tv_upload_name);
        mRlCompanyHomePageRoot = findViewById(R.id.rl_company_home_page_root);
        mEtInputCompanyHomePageName = findViewById(R.id.et_input_company_home_page_name);
        mTvCompanyHomePageName = findViewById(R.id.tv_company_home_page_name);
        mViewTitleLine = findViewById(R.id.view_title_line);
    }

    private void initView() {

        // Shows the license already stored for this user. The path is built from the user id and
        // the server update id, which uploadBusinessLicense replaces with a new random value after
        // each successful upload.
        ImageLoadUtils.loadBusinessLicense(mContext, mIvUploadBusinessLicense, PathMangerUtils.getBusinessLicense(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));

        // Both fields start from the stored user info, so saving without edits resends the same
        // values.
        mEtInputCompanyHomePageName.setText(UserInfoUtils.getWebsite());
        mEtInputProductName.setText(UserInfoUtils.getEnterprisename());
    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });

        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The company name is the only required field and is not trimmed, so a name made
                // only of spaces passes this check; the website may be empty and is sent as typed.
                final String companyName = mEtInputProductName.getText().toString();
                if(TextUtils.isEmpty(companyName)){
                    ToastAlone.showToast(mContext, "请输入公司名称");
                    return;
                }
                String website = mEtInputCompanyHomePageName.getText().toString();
                // The upload runs only when a license was picked here and its file still exists.
                // If no image was picked, or the file has since been removed, only the text fields
                // are submitted.
                if(!TextUtils.isEmpty(businessLicensePath) && FileUtils.haveFile(businessLicensePath)){
                    //需要上传证书
                    uploadBusinessLicense(companyName, website);
                }else {
                    enterpriseCertification(companyName, website);
                }
            }
        });

        mIvUploadBusinessLicense.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Both storage permissions must be granted before the local photo picker opens;
                // the picker is started with 407 under the key "type" in its bundle.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                PermissionsUtils.getInstance().chekPermissions(mContext, permissions, new PermissionsUtils.IPermissionsResult() {
                    @Override
                    public void passPermissions() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 407);
                        gotoActivity(ChooseLocalPhotoActivity.class, bundle);
                    }

                    @Override
                    public void forbitPermissions() {
                        // On refusal, the positive button opens this app's system details page so
                        // the user can grant storage access by hand, and the negative button only
                        // closes the dialog.
                        showCustomDialog("必须允许读写权限，否则不能读取文件", "tips_setting")
                                .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog) {
                                        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        mContext.startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
            }
        });
    }

    private void uploadBusinessLicense(final String enterpriseName, final String website) {
        // The key is fixed per user, so user 42 always writes 42/business_license_42.jpg, and each
        // new upload for that user replaces the previous object under that key.
        String objectKey = AppConfig.currentUserId + "/business_license_"+AppConfig.currentUserId+".jpg";
        PutObjectRequest request = new PutObjectRequest(AppConfig.OSS_BUCKET, objectKey, businessLicensePath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                AppLog.i(TAG, "totalSize "+totalSize + "currentSize " + currentSize);
            }
        });
        // The progress dialog is dismissed in both onSuccess and onFailure, so either outcome of
        // the put clears it.
        showProgressDialog();
        ConfigApplication.OSS.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                dismissProgressDialog();
                // A fresh random id changes the path that initView builds for the license image,
                // so the next visit loads it from a new path. Only after this does the
                // certification request go out.
                UserInfoUtils.setServerUpdateId(UUID.randomUUID().toString());
                enterpriseCertification(enterpriseName, website);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                dismissProgressDialog();
                // The two exceptions are checked separately and both may be set. Only a client
                // error shows a toast, while a service error is only logged, and the certification
                // request is not sent in either case.
                if(clientException != null){
                    AppLog.i(TAG, "clientExcepion");
                    clientException.printStackTrace();
                    ToastAlone.showToast(mContext, getString(R.string.upload_business_license_fail));
                }
                if(serviceException != null){
                    AppLog.i(TAG, "serviceException");
                    AppLog.e("ErrorCode", serviceException.getErrorCode());
                    AppLog.e("RequestId", serviceException.getRequestId());
                    AppLog.e("HostId", serviceException.getHostId());
                    AppLog.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    /**
     * Sends the form for the current user. It runs either straight from the save button or from
     * the upload success callback, with the same name and website in both cases.
     */
    private void enterpriseCertification(String enterpriseName, String website) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("loginUserId", AppConfig.currentUserId);
        httpParams.put("enterpriseName", enterpriseName);
        httpParams.put("businessLicense", "");
        httpParams.put("website", website);
        ApiEnterpriseCertification.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> apiResponse) {
                        // Only code 1 is handled: it posts an UpdateUserAccountInfoEvent built
                        // with false and an UpdateEnterpriseCertificationEvent, then closes the
                        // screen. Any other code leaves the screen open with its input intact.
                        if (apiResponse.code == 1) {
                            //修改用户信息
                            EventBus.getDefault().post(new UpdateUserAccountInfoEvent(false));
                            EventBus.getDefault().post(new UpdateEnterpriseCertificationEvent());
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

    private void loadData() {

    }


    /**
     * Forwards the grant results to PermissionsUtils, so the check started by tapping the license
     * image can end in passPermissions or forbitPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Delivered on the main thread because it updates the image view. An event with no media bean
     * or an empty original path is ignored, and any earlier choice is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseBusinessLicenseEvent event){
        if(event.getMediaBean() != null && !TextUtils.isEmpty(event.getMediaBean().getOriginalFilePath())){
            businessLicensePath = event.getMediaBean().getOriginalFilePath();
            ImageLoadUtils.loadBusinessLicense(mContext, mIvUploadBusinessLicense, businessLicensePath);
        }
    }
}
