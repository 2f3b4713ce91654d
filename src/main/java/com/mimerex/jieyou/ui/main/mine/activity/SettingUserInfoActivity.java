/*
 * Lets the signed-in user edit their profile: nickname, signature, sex, location and avatar. It
 * also links to the enterprise certification and QR code screens. onCreate binds the views, fills
 * them from the values cached in UserInfoUtils and attaches the listeners. A new avatar comes
 * either from the album picker or from a camera capture that is sent on to the crop screen; any
 * SelectLocalPhotoEvent carrying a path stores that path in userIconPath. On Save, if userIconPath
 * names an existing file it is uploaded to Alibaba Cloud OSS first, and only a successful upload
 * goes on to the profile update request; otherwise the update is sent directly. On a success code
 * the activity posts refresh events and finishes.
 */
package com.mimerex.jieyou.ui.main.mine.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiUpdateUserInfo;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.ConfigApplication;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.event.CheckAppVerEvent;
import com.mimerex.jieyou.model.event.SelectLocalPhotoEvent;
import com.mimerex.jieyou.model.event.UpdateEnterpriseCertificationEvent;
import com.mimerex.jieyou.model.event.UpdateUserAccountInfoEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.media.activity.ChooseLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.activity.CropLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.model.MediaBean;
import com.mimerex.jieyou.ui.main.mine.fragment.UpdateUserIconDialogFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseLocationDialog;
import com.mimerex.jieyou.utils.AppLog;
import com.mimerex.jieyou.utils.BitmapUtils;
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

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingUserInfoActivity extends BaseActivity {

    private ConstraintLayout mClMyQrcodeRoot;
    private ImageView mIvEnterpriseCertificationEnter;
    private ImageView mIvEnterpriseCertification;
    private TextView mTvEnterpriseCertificationName;
    private TextView mTvEnterpriseCertification;
    private RelativeLayout mFlEnterpriseCertificationRoot;
    private TextView mTvLocationName;
    private EditText mEtSignature;
    private EditText mEtName;
    private Button mBtnSave;
    private FrameLayout mFlLocationRoot;
    private TextView mTvLocation;
    private ImageView mIvFemale;
    private TextView mTvFemale;
    private ImageView mIvMale;
    private TextView mTvMale;
    private ConstraintLayout mClSexRoot;
    private TextView mTvSex;
    private FrameLayout mFlSignatureRoot;
    private TextView mTvSignature;
    private FrameLayout mFlNameRoot;
    private TextView mTvName;
    private ImageView mIvHead;
    private TextView mTvHead;
    private FrameLayout mRlHeadRoot;
    private View mViewTitleLine;
    private ImageView mIvBack;
    private FrameLayout mFlBack;

    /**
     * Created on the first tap of the avatar row and kept for later taps, so its album and camera
     * listeners are attached only once.
     */
    private UpdateUserIconDialogFragment updateUserIconDialogFragment;

    //定义的请求码
    private static final int REQUEST_PHOTOGRAPH = 0x123; // 调用相机

    /**
     * Target file for a camera capture, assigned just before the camera intent is launched. It is
     * deleted when the capture is cancelled, or once an avatar path arrives through
     * SelectLocalPhotoEvent.
     */
    private File mPhotoFile;

    /**
     * Path of the avatar chosen for upload. It starts empty and is replaced only by a non-empty
     * path from SelectLocalPhotoEvent. The Save button checks it to decide whether an OSS upload
     * must come before the profile update.
     */
    private String userIconPath = "";

    /**
     * findView must run before initView and initListener, because both dereference the view fields
     * it assigns; in any other order those fields are still null and the first access throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user_info);


        findView();

        initView();

        initListener();

        initData();

        loadData();
    }

    /**
     * When Enter is pressed while the nickname field has focus, the soft keyboard is hidden. Every
     * branch still hands the event to super, so the key itself is never consumed here.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                //进行判断，当前Focus是不是在输入框上~
                if (getCurrentFocus() == mEtName) {

                    //隐藏输入键盘
                    SoftKeyboardUtil.hideKeyboard(this);
                    return super.dispatchKeyEvent(event);

                }
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Each cast must match the widget type declared in the layout; a mismatch throws
     * ClassCastException as soon as the screen opens.
     */
    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mRlHeadRoot = (FrameLayout) findViewById(R.id.rl_head_root);
        mTvHead = (TextView) findViewById(R.id.tv_head);
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        mFlNameRoot = (FrameLayout) findViewById(R.id.fl_name_root);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mFlSignatureRoot = (FrameLayout) findViewById(R.id.fl_signature_root);
        mTvSignature = (TextView) findViewById(R.id.tv_signature);
        mClSexRoot = (ConstraintLayout) findViewById(R.id.cl_sex_root);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mIvMale = (ImageView) findViewById(R.id.iv_male);
        mTvMale = (TextView) findViewById(R.id.tv_male);
        mIvFemale = (ImageView) findViewById(R.id.iv_female);
        mTvFemale = (TextView) findViewById(R.id.tv_female);
        mFlLocationRoot = (FrameLayout) findViewById(R.id.fl_location_root);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtSignature = (EditText) findViewById(R.id.et_signature);
        mTvLocationName = (TextView) findViewById(R.id.tv_location_name);
        mFlEnterpriseCertificationRoot = (RelativeLayout) findViewById(R.id.fl_enterprise_certification_root);
        mTvEnterpriseCertification = (TextView) findViewById(R.id.tv_enterprise_certification);
        mTvEnterpriseCertificationName = (TextView) findViewById(R.id.tv_enterprise_certification_name);
        mIvEnterpriseCertification = (ImageView) findViewById(R.id.iv_enterprise_certification);
        mIvEnterpriseCertificationEnter = (ImageView) findViewById(R.id.iv_enterprise_certification_enter);
        mClMyQrcodeRoot = (ConstraintLayout) findViewById(R.id.cl_my_qrcode_root);
    }

    /**
     * Fills the form from the locally cached profile rather than from a network call, so it shows
     * whatever UserInfoUtils last stored.
     */
    private void initView() {

        mEtName.setText(UserInfoUtils.getNickName());

        mEtSignature.setText(UserInfoUtils.getSignature());

        // A sex value of "1" selects male, and an empty or null value also defaults to male. Any
        // other value, for example "0", selects female. Exactly one of the two icons ends up
        // selected.
        String sex = UserInfoUtils.getSex();
        if (TextUtils.isEmpty(sex)) {
            mIvMale.setSelected(true);
            mIvFemale.setSelected(false);
        } else {
            if (sex.equals("1")) {
                mIvMale.setSelected(true);
                mIvFemale.setSelected(false);
            } else {
                mIvMale.setSelected(false);
                mIvFemale.setSelected(true);
            }
        }

        String location = UserInfoUtils.getLocation();
        mTvLocationName.setText(location);

        // The avatar URL is built from the current user id together with the stored server update
        // id, and it is loaded as a rounded head image.
        ImageLoadUtils.loadHeadRound(mContext, mIvHead, PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId()));

        // Maps the auth code to a label and icon. "0" with an enterprise name shows in-review, "0"
        // without one shows unverified, "1" shows the enterprise name with the verified icon, and
        // "2" shows audit-failed. Any other code leaves both views as the layout defines them.
        if (UserInfoUtils.getEnterpriseauth().equals("0")) {
            if (!TextUtils.isEmpty(UserInfoUtils.getEnterprisename())) {
                mTvEnterpriseCertificationName.setText(getString(R.string.in_the_review));
            } else {
                mTvEnterpriseCertificationName.setText(getString(R.string.unverified));
            }
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_n);
        } else if (UserInfoUtils.getEnterpriseauth().equals("1")) {
            mTvEnterpriseCertificationName.setText(UserInfoUtils.getEnterprisename());
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_yes);
        } else if (UserInfoUtils.getEnterpriseauth().equals("2")) {
            mTvEnterpriseCertificationName.setText(getString(R.string.audit_failed));
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_n);
        }

    }

    private void initListener() {

        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the avatar row opens the avatar source dialog. Both of its options run a
        // permission check first and only act after it passes.
        mRlHeadRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateUserIconDialogFragment == null) {
                    updateUserIconDialogFragment = UpdateUserIconDialogFragment.newInstance();
                    updateUserIconDialogFragment.setOnChooseFromAlbumListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Picking from the album requires both storage permissions; the type
                            // value 814 is passed through the bundle unchanged to
                            // ChooseLocalPhotoActivity.
                            String[] permissionStr = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(mContext, permissionStr, new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 814);
                                    gotoActivity(ChooseLocalPhotoActivity.class, bundle);
                                }

                                @Override
                                public void forbitPermissions() {
                                    // When permission is refused, the positive button opens this
                                    // app's system details page through a package: URI, where the
                                    // user can grant the permission by hand.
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
                                                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                                    mContext.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });
                        }
                    });

                    updateUserIconDialogFragment.setOnPhotographListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taking a photo requires the camera permission together with both
                            // storage permissions, because the capture is written to a file.
                            String[] permissionStr = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                            PermissionsUtils.getInstance().chekPermissions(mContext, permissionStr, new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    if (BitmapUtils.hasCamera(mContext)) {

                                        // getExternalFilesDir is the app-specific external
                                        // directory; it is created if it does not exist yet, so
                                        // the camera app has a place to write the file.
                                        String cacheDir = getExternalFilesDir(null).getAbsolutePath(); // 获取应用外部文件目录
                                        File filedir = new File(cacheDir);
                                        if (!filedir.exists()) { // 检查是否有此文件夹,没有就创建一个新文件夹
                                            filedir.mkdirs();
                                        }
                                        // The file name is fixed, so each new capture overwrites
                                        // the previous one at the same path.
                                        mPhotoFile = new File(getExternalFilesDir(null).getAbsolutePath(), "photograph.png");
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                    FileProvider.getUriForFile(mContext,
                                                            "com.mimerex.jieyou.fileprovider",
                                                            mPhotoFile));
                                        } else {
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
                                        }
                                        // The camera result returns to onActivityResult under
                                        // REQUEST_PHOTOGRAPH, which is 0x123, that is 291.
                                        startActivityForResult(intent, REQUEST_PHOTOGRAPH);
                                    } else {
                                        ToastAlone.showToast(mContext, "没有可用的相机，请选择从相册选择");
                                    }
                                }

                                @Override
                                public void forbitPermissions() {
                                    showCustomDialog("必须允许相机权限，否则不能拍照", "tips_setting")
                                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    Uri uri = Uri.parse("package:" + mContext.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                                    mContext.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });

                        }
                    });
                }

                // The dialog is shown on every tap, using the fragment class's simple name as its
                // tag.
                updateUserIconDialogFragment.show(mContext.getSupportFragmentManager(),
                        updateUserIconDialogFragment.getClass().getSimpleName());

            }
        });

        // The two sex icons act as a pair: tapping either one selects it and clears the other.
        mIvFemale.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                mIvMale.setSelected(false);
                mIvFemale.setSelected(true);
            }
        });

        mIvMale.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                mIvMale.setSelected(true);
                mIvFemale.setSelected(false);
            }
        });

        // Each tap builds a new location dialog. Only the readable location text is written back,
        // into mTvLocationName, which Save later reads as the address.
        mFlLocationRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                ChooseLocationDialog chooseLocationDialog = new ChooseLocationDialog();
                chooseLocationDialog.setOnChooseLocationListener(new ChooseLocationDialog.OnChooseLocationListener() {
                    @Override
                    public void onLocation(String location) {
                        mTvLocationName.setText(location);
                    }

                    @Override
                    public void locationCode(String locationCode) {

                    }
                });
                chooseLocationDialog.setChooseAddress(true);
                if (!chooseLocationDialog.isAdded()) {
                    chooseLocationDialog.show(getSupportFragmentManager(), "");
                }
            }
        });

        // Gathers the current form state. Sex is "0" when female is selected and "1" when male is
        // selected, female being checked first; it stays "" only if neither icon is selected.
        mBtnSave.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {

                String nickName = mEtName.getText().toString();
                String signature = mEtSignature.getText().toString();
                String address = mTvLocationName.getText().toString();
                String sex = "";
                if (mIvFemale.isSelected()) {
                    sex = "0";
                } else if (mIvMale.isSelected()) {
                    sex = "1";
                }

                // Save is blocked only for a zero-length nickname, because TextUtils.isEmpty
                // checks length, so a name made only of spaces still passes.
                if (TextUtils.isEmpty(nickName)) {
                    ToastAlone.showToast(mContext, getString(R.string.please_input_nickname));
                    return;
                }

                // With a chosen avatar file the upload runs first and the profile update follows
                // from its success callback; without one the update request is sent right away.
                if (FileUtils.haveFile(userIconPath)) {
                    uploadUserIcon(nickName, sex, signature, address);
                } else {
                    updateUserInfo(nickName, sex, signature, address);
                }

            }
        });

        // Each time the nickname field gains focus its text is cleared and the keyboard opened, so
        // the user types a fresh name. Saving right after that trips the empty-name check above.
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mEtName.setText("");
                    SoftKeyboardUtil.openKeybord(mEtName);
                }
            }
        });

        // Entry to certification is refused while the review is pending. The check compares the
        // displayed label with the in-review string, so it relies on initView or the certification
        // event having set exactly that text.
        mFlEnterpriseCertificationRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {

                String cert_name = mTvEnterpriseCertificationName.getText().toString();
                if (!cert_name.equals(getString(R.string.in_the_review))) {
                    gotoActivity(EnterpriseCertificationActivity.class);
                }
            }
        });

        mClMyQrcodeRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                gotoActivity(MyQrCodeActivity.class);
            }
        });
    }

    /**
     * Sends the form fields and the current user id as HTTP params. onAccept shows the progress
     * dialog and onSubscribe hands the Disposable to addDisposable. Progress is dismissed in
     * onNext, onError and onComplete, so it can be dismissed more than once per request. Only a
     * response code of 1 posts UpdateUserAccountInfoEvent(false) and CheckAppVerEvent and then
     * closes the screen; any other code leaves the user on the form.
     */
    private void updateUserInfo(String nickName, String sex, String signature, String address) {

        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("nickName", nickName);
        httpParams.put("sex", sex);
        httpParams.put("signature", signature);
        httpParams.put("address", address);

        ApiUpdateUserInfo
                .create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onAccept(Disposable d) {
                        showProgressDialog();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        dismissProgressDialog();
                        if (response.code == 1) {
                            EventBus.getDefault().post(new UpdateUserAccountInfoEvent(false));
                            EventBus.getDefault().post(new CheckAppVerEvent());
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Uploads the avatar to the configured OSS bucket under the key "<userId>/<userId>.png". For
     * user id 42 that key is "42/42.png", so each upload overwrites the same object. The profile
     * update is sent only from onSuccess.
     */
    private void uploadUserIcon(String nickName, String sex, String signature, String address) {

        String object = AppConfig.currentUserId + "/" + AppConfig.currentUserId + ".png";
        // 构造上传请求

        PutObjectRequest put = new PutObjectRequest(AppConfig.OSS_BUCKET, object, userIconPath);
        // Progress is only logged, with no UI update.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                AppLog.i(TAG, "totalSize " + totalSize + "currentSize " + currentSize);
            }
        });

        showProgressDialog();
        // The progress dialog shown just before this call is dismissed in both callbacks.
        ConfigApplication.OSS.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                dismissProgressDialog();
                // 上传成功回调
                updateUserInfo(nickName, sex, signature, address);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // On failure the form is not submitted. A client-side error, such as a network
                // failure, shows the upload-failed toast, while a service error is only logged
                // with its error code, request id, host id and raw message.
                dismissProgressDialog();
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    AppLog.i(TAG, "clientExcepion");
                    clientExcepion.printStackTrace();
                    ToastAlone.showToast(mContext, getString(R.string.upload_user_icon_fail));
                }
                if (serviceException != null) {
                    // 服务异常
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
     * A cancelled result deletes any leftover capture file, whatever the request code. Otherwise a
     * REQUEST_PHOTOGRAPH result whose file exists is wrapped in a MediaBean and passed to the crop
     * screen; a missing file ends the case quietly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {

            if (mPhotoFile != null && mPhotoFile.exists()) {
                boolean isDelete = mPhotoFile.delete();
                AppLog.i(TAG, "是否删除成功" + isDelete);
            }
        } else {

            switch (requestCode) {

                case REQUEST_PHOTOGRAPH:
                    if (mPhotoFile == null || !mPhotoFile.exists()) {
                        break;
                    }
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setOriginalFilePath(mPhotoFile.getAbsolutePath());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("mediaBean", mediaBean);
                    gotoActivity(CropLocalPhotoActivity.class, bundle);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Forwards runtime permission results to PermissionsUtils, so it can resolve the check started
     * by chekPermissions into passPermissions or forbitPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults); //传递权限申请结果
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Delivered on the main thread by EventBus. A non-empty path becomes the pending avatar and is
     * previewed in the head view at once, before anything is uploaded. The camera capture file is
     * then deleted, since it is no longer needed once a path has arrived.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectLocalPhotoEvent event) {
        if (!TextUtils.isEmpty(event.getFilePath())) {

            userIconPath = event.getFilePath();

            ImageLoadUtils.loadHeadRound(mContext, mIvHead, userIconPath);

            if (mPhotoFile != null && mPhotoFile.exists()) {
                boolean isDelete = mPhotoFile.delete();
                AppLog.i(TAG, "是否删除成功" + isDelete);
            }

        }
    }

    /**
     * Re-applies the same auth-code mapping as initView whenever the certification state changes,
     * reading the fresh values from UserInfoUtils.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateEnterpriseCertificationEvent event) {

        if (UserInfoUtils.getEnterpriseauth().equals("0")) {

            if (!TextUtils.isEmpty(UserInfoUtils.getEnterprisename())) {
                mTvEnterpriseCertificationName.setText(getString(R.string.in_the_review));
            } else {
                mTvEnterpriseCertificationName.setText(getString(R.string.unverified));
            }
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_n);
        } else if (UserInfoUtils.getEnterpriseauth().equals("1")) {
            mTvEnterpriseCertificationName.setText(UserInfoUtils.getEnterprisename());
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_yes);

        } else if (UserInfoUtils.getEnterpriseauth().equals("2")) {
            mTvEnterpriseCertificationName.setText(getString(R.string.audit_failed));
            mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_n);
        }

    }


    /**
     * Called from onCreate after initListener and before loadData; it has no body, so it does
     * nothing at present.
     */
    private void initData() {

    }

    /**
     * The last step of onCreate; it has no body.
     */
    private void loadData() {

    }


}
