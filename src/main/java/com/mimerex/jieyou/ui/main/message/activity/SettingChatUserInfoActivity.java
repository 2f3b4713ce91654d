/*
 * Shows and edits how the signed-in user relates to one chat partner: the remark label, the star
 * flag, blacklisting, and friend removal. The partner arrives as a serializable extra. onCreate
 * runs findView before initView and initListener because both of those write to the views it looks
 * up. Each switch change or confirmed removal sends a request to the server. After server code 1,
 * blacklist changes are repeated in RongIM's own blacklist, and star changes and removals post
 * UserInfoWithRelaionshipEvent. This screen also subscribes to that event, so a remark saved in
 * SettingRemarkActivity updates the label here without a reload.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddBlacklist;
import com.mimerex.jieyou.api.request.ApiAddStar;
import com.mimerex.jieyou.api.request.ApiRemoveBlacklist;
import com.mimerex.jieyou.api.request.ApiRemoveFriend;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserInfoWithRelationshipBean;
import com.mimerex.jieyou.model.event.UserInfoWithRelaionshipEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingChatUserInfoActivity extends BaseActivity {
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private View mViewTitleLine;
    private ConstraintLayout mClRemark;
    private TextView mTvRemarkName;
    private ImageView mIvRemarkEnter;
    private ConstraintLayout mClFriendPermission;
    private ConstraintLayout mClSettingStarFriend;
    private ConstraintLayout mClAddBlacklist;
    private Switch mSwAddBlacklist;
    private Switch mSwSettingStarFriend;
    private ConstraintLayout mClDelete;


    /**
     * Read once in initView from the intent extras. When it is null, neither switch gets a
     * listener, and the row click handlers open the next screen with an empty bundle.
     */
    private GetUserInfoWithRelationshipBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_chat_user_info);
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
        mClRemark = (ConstraintLayout) findViewById(R.id.cl_remark);
        mIvRemarkEnter = (ImageView) findViewById(R.id.iv_remark_enter);
        mTvRemarkName = (TextView) findViewById(R.id.tv_remark_name);
        mClFriendPermission = (ConstraintLayout) findViewById(R.id.cl_friend_permission);
        mClSettingStarFriend = (ConstraintLayout) findViewById(R.id.cl_setting_star_friend);
        mSwSettingStarFriend = (Switch) findViewById(R.id.sw_setting_star_friend);
        mClAddBlacklist = (ConstraintLayout) findViewById(R.id.cl_add_blacklist);
        mSwAddBlacklist = (Switch) findViewById(R.id.sw_add_blacklist);
        mClDelete = (ConstraintLayout) findViewById(R.id.cl_delete);

    }

    private void initView() {
        if (getIntent() != null) {
            // The key "userInfoBean" has to match the one the calling screen used when putting the
            // bean in the extras.
            userInfoBean = (GetUserInfoWithRelationshipBean) getIntent().getExtras().getSerializable("userInfoBean");
        }

        if (userInfoBean != null) {
            // The label prefers the remark and falls back to the nickname when the remark is null
            // or "", the same rule SettingRemarkActivity uses for its hint.
            if (!TextUtils.isEmpty(userInfoBean.getRemark())) {
                mTvRemarkName.setText(userInfoBean.getRemark());
            } else {
                mTvRemarkName.setText(userInfoBean.getNickName());
            }
            String follow = userInfoBean.getFollow();
            // The star and delete rows are shown only for follow values "2" and "3"; null, "" or
            // any other value hides both.
            if (!TextUtils.isEmpty(follow)) {
                if (follow.equals("2") || follow.equals("3")) {
                    mClSettingStarFriend.setVisibility(View.VISIBLE);
                    mClDelete.setVisibility(View.VISIBLE);
                } else {
                    mClSettingStarFriend.setVisibility(View.GONE);
                    mClDelete.setVisibility(View.GONE);
                }
            } else {
                mClSettingStarFriend.setVisibility(View.GONE);
                mClDelete.setVisibility(View.GONE);
            }

            // The listener is removed before the state is set from the bean, so this programmatic
            // setChecked does not call addStar and send the current value back to the server. It
            // is attached again once the state is in place.
            mSwSettingStarFriend.setOnCheckedChangeListener(null);
            String star = userInfoBean.getStar();
            if (!TextUtils.isEmpty(star)) {
                // Only the exact string "1" checks the switch; for example "0", null or "" all
                // leave it unchecked.
                if (star.equals("1")) {
                    mSwSettingStarFriend.setChecked(true);
                } else {
                    mSwSettingStarFriend.setChecked(false);
                }
            } else {
                mSwSettingStarFriend.setChecked(false);
            }
            // Maps the switch state to the string the server takes for star: checked sends "1",
            // unchecked sends "0".
            mSwSettingStarFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String isChecked1;
                    if (isChecked) {
                        isChecked1 = "1";
                    } else {
                        isChecked1 = "0";
                    }
                    addStar(isChecked1);
                }
            });
            // Same reason as the star switch: without a listener attached, setting the initial
            // blacklist state does not fire addBlacklist or removeBlacklist.
            mSwAddBlacklist.setOnCheckedChangeListener(null);

            if (!TextUtils.isEmpty(userInfoBean.getIsBlack())) {
                if (userInfoBean.getIsBlack().equals("1")) {
                    mSwAddBlacklist.setChecked(true);
                } else {
                    mSwAddBlacklist.setChecked(false);
                }
            } else {
                mSwAddBlacklist.setChecked(false);
            }
            // Checking calls addBlacklist and unchecking calls removeBlacklist. These run only
            // from here, inside the non-null bean branch, which is why both can read userInfoBean
            // without a check.
            mSwAddBlacklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        addBlacklist();
                    } else {
                        removeBlacklist();
                    }
                }
            });
        }

    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                finish();
            }
        });

        // SettingRemarkActivity reads exactly these three keys: "nickName", "remark" and "userId".
        mClRemark.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                Bundle bundle = new Bundle();
                if (userInfoBean != null) {
                    bundle.putString("nickName", userInfoBean.getNickName());
                    bundle.putString("remark", userInfoBean.getRemark());
                    bundle.putString("userId", userInfoBean.getUserId());
                }
                gotoActivity(SettingRemarkActivity.class, bundle);

            }
        });

        // Passes sex, auth and the partner id to FriendPermissionActivity; when the bean is null
        // the bundle goes out empty.
        mClFriendPermission.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                Bundle bundle = new Bundle();
                if (userInfoBean != null) {
                    bundle.putString("sex", userInfoBean.getSex());
                    bundle.putString("auth", userInfoBean.getAuth());
                    bundle.putString("userId", userInfoBean.getUserId());
                }
                gotoActivity(FriendPermissionActivity.class, bundle);
            }
        });

        mClDelete.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                // Removal happens only from the positive button. The negative button just closes
                // the dialog.
                CustomDialog customDialog = showCustomDialog(getString(R.string.remove_friend_tips), "tips_sure_and_cancel");
                customDialog.setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                        if (userInfoBean != null) {
                            removeFriend(userInfoBean.getUserId());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the star flag ("1" or "0") for the partner. userId stays "" when the bean is null. On
     * code 1 it posts an event with no remark set, which other subscribers can use to refresh
     * relationship data.
     */
    private void addStar(String isChecked) {
        String userId = "";
        if (userInfoBean != null) {
            userId = userInfoBean.getUserId();
        }
        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId);
        params.put("friendUserId", userId);
        params.put("star", isChecked);

        ApiAddStar.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    EventBus.getDefault().post(new UserInfoWithRelaionshipEvent());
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

    /**
     * The server is updated first, and the partner is added to RongIM's blacklist only after code
     * 1, so the IM block follows what the server accepted.
     */
    private void addBlacklist() {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("blackUserId", userInfoBean.getUserId());
        ApiAddBlacklist.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {

                if (response.code == 1) {
                    // 将该用户加入到融云的黑名单列表中
                    RongIMClient.getInstance().addToBlacklist(userInfoBean.getUserId(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // 成功

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // 失败

                        }
                    });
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

    /**
     * Mirrors addBlacklist: the server removal goes first, and the partner is removed from
     * RongIM's blacklist only after code 1.
     */
    private void removeBlacklist() {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("blackUserId", userInfoBean.getUserId());
        ApiRemoveBlacklist.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    // 将该用户从融云的黑名单列表中删除
                    RongIMClient.getInstance().removeFromBlacklist(userInfoBean.getUserId(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // 成功

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // 失败

                        }
                    });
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

    /**
     * Removes the given user from the signed-in user's friends. On code 1 it posts the
     * relationship event and then closes this screen, since its rows describe a friendship that no
     * longer exists.
     */
    private void removeFriend(String userId) {
        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId);
        params.put("friendUserId", userId);
        ApiRemoveFriend.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    EventBus.getDefault().post(new UserInfoWithRelaionshipEvent());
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

    /**
     * Delivered on the main thread, so it can set the TextView directly. Only a non-empty remark
     * changes the label. For example, an event from SettingRemarkActivity with remark "Ann" shows
     * "Ann", while the events addStar and removeFriend post set no remark here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserInfoWithRelaionshipEvent event) {
        if (!TextUtils.isEmpty(event.getRemark())) {
            mTvRemarkName.setText(event.getRemark());
        }

    }

    private void initData() {

    }

    private void loadData() {

    }

}
