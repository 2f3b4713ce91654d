/*
 * Lets the user upload the phone numbers from their device contacts and then browse those
 * contacts. The single button works in two stages, chosen by its current label. With the upload
 * label it asks for READ_CONTACTS, reads all contacts, sends their numbers to the server and
 * relabels itself; with any other label it opens LookContactsActivity with the contacts read
 * earlier. allContacts is the state shared between the two stages. A CloseContactsEvent delivered
 * on the main thread closes the screen.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiUploadLocalMobileList;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.databean.MyContacts;
import com.mimerex.jieyou.model.event.CloseContactsEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.utils.ContactUtils;
import com.mimerex.jieyou.utils.PermissionsUtils;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.utils.handler.ExecutorUtil;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BindContactsActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private ImageView mIvPhone;
    private TextView mTvYourPhoneNumber;
    private TextView mTvUploadContactsTips;
    private Button mBtnContacts;

    /**
     * Filled by the contact read in the first button stage and passed as the "contacts" extra in
     * the second; null until that read has run.
     */
    private ArrayList<MyContacts> allContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_contacts);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
        mTvYourPhoneNumber = (TextView) findViewById(R.id.tv_your_phone_number);
        mTvUploadContactsTips = (TextView) findViewById(R.id.tv_upload_contacts_tips);
        mBtnContacts = (Button) findViewById(R.id.btn_contacts);
    }

    private void initView() {
        // Shows the signed-in account from UserInfoUtils in the phone number field.
        mTvYourPhoneNumber.setText(UserInfoUtils.getUserAccount());
    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });

        mBtnContacts.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The button's label is the stage marker: uploadContacts sets it to look_contacts,
                // so only the first tap that gets past the permission check performs the upload.
                if (mBtnContacts.getText().toString().equals(getString(R.string.upload_contacts_find_friend))) {
                    String[] perArray = {Manifest.permission.READ_CONTACTS};
                    PermissionsUtils.getInstance().chekPermissions(mContext, perArray,
                            new PermissionsUtils.IPermissionsResult() {
                                @Override
                                public void passPermissions() {
                                    showProgressDialog();
                                    // Reading contacts runs inside runWorker, and uploadContacts,
                                    // which changes the button text, is posted back through runUI
                                    // after the read has finished.
                                    ExecutorUtil.getInstance().runWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            allContacts = ContactUtils.getAllContacts(mContext);
                                            dismissProgressDialog();
                                            ExecutorUtil.getInstance().runUI(new Runnable() {
                                                @Override
                                                public void run() {
                                                    uploadContacts();
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void forbitPermissions() {
                                    // With the permission refused, a dialog offers to open
                                    // settings; the negative button just closes it.
                                    mContext.showCustomDialog("必须允许读取通讯录权限，否则不能读取通讯录", "tips_setting")
                                            .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                                                @Override
                                                public void onClick(CustomDialog dialog) {
                                                    // The "package:" URI with this app's package name
                                                    // makes ACTION_APPLICATION_DETAILS_SETTINGS open
                                                    // this app's own settings page, where the permission
                                                    // can be granted by hand.
                                                    Uri data = Uri.parse("package:" + mContext.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, data);
                                                    mContext.startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            });
                } else {
                    Bundle bundle = new Bundle();
                    // allContacts is set by this point, since this branch is reachable only after
                    // uploadContacts relabeled the button, which follows the contact read.
                    bundle.putSerializable("contacts", allContacts);
                    gotoActivity(LookContactsActivity.class, bundle);
                }
            }
        });
    }

    private void initData() {

    }

    private void loadData() {

    }

    private void uploadContacts() {
        List<String> mobileList = new ArrayList<>();
        // A null or empty contact list still sends a request, with an empty number list.
        if (allContacts != null && allContacts.size() > 0) {
            for (MyContacts myContacts : allContacts) {
                mobileList.add(myContacts.getPhone());
            }
        }

        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId);
        // The numbers are sent in the list's toString form: phones "123" and "456" become "[123,
        // 456]", and an empty list becomes "[]".
        params.put("mobileList", mobileList.toString());

        ApiUploadLocalMobileList.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onNext(BaseResponse<String> response) {
                int code = response.code;
            }

            @Override
            public void onAccept(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });

        // The label changes as soon as the request is started, not in onNext, so the next tap
        // opens the contact list whether or not the upload succeeded.
        mBtnContacts.setText(getString(R.string.look_contacts));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system's answer is passed on to the PermissionsUtils singleton that chekPermissions
        // was called on, so the request started there can finish.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseContactsEvent event) {
        finish();
    }
}
