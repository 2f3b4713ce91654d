/*
 * Shows another user's profile and the actions the logged-in user can take toward them. onCreate
 * binds the views and reads the target userId from the launching intent. It then wires the click
 * handlers and requests the profile with that id and the current user's id. A successful response
 * is kept in userInfoBean, which the click handlers later read to build bundles for the remark,
 * permission, oil group and chat settings screens, and the caller info for messaging and audio
 * calls. The follow value decides whether the add-friend row or the message, call and permission
 * rows appear, and a successful add-friend request switches that state locally. Tapping the avatar
 * opens a full-screen avatar layer that the back key or its own back button closes.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddFriend;
import com.mimerex.jieyou.api.request.ApiGetUserInfoWithRelaionship;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserInfoWithRelationshipBean;
import com.mimerex.jieyou.model.event.RefreshMyOilGroupEvent;
import com.mimerex.jieyou.model.event.UserInfoWithRelaionshipEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.main.mine.activity.UserOilGroupActivity;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.AnimationUtils;
import com.mimerex.jieyou.utils.ImageLoadUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UIHelper;
import com.mimerex.jieyou.weiget.CropPhotoView;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户资料
 */

public class UserInfoActivity extends BaseActivity {

    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private ImageView mTvMore;
    private View mViewTitleLine;
    private ImageView mIvUserHead;
    private TextView mTvUserName;
    private ImageView mIvSex;
    private TextView mTvNickName;
    private TextView mTvLocation;
    private View mViewLine1;
    private RelativeLayout mRlRemarkRoot;
    private RelativeLayout mRlOilGroupPermissionRoot;
    private View mViewLine2;
    private RelativeLayout mRlOilGroupRoot;
    private View mViewLine3;
    private RelativeLayout mRlAddFriendRoot;
    private TextView mTvAddFriend;
    private RelativeLayout mRlSendMessageRoot;
    private TextView mTvSendMessahe;
    private RelativeLayout mRlAudioChatRoot;
    private TextView mTvAudioChat;
    private ImageView mIvEnterpriseCertification;
    private TextView mTvEnterpriseCertificationName;
    /**
     * Id of the profile being viewed, read from the "userId" intent extra; it is sent as userId to
     * the profile request and as friendUserId to the add-friend request.
     */
    private String userId;
    /**
     * Last successful profile response, null until a request returns code 1 with data; the remark,
     * permission and oil group handlers check it and launch with an empty bundle while it is null.
     */
    private GetUserInfoWithRelationshipBean userInfoBean;
    /**
     * Full-screen layer holding the enlarged avatar; whether it is shown decides if the back key
     * closes it or leaves the activity.
     */
    private FrameLayout mFlHeadMaxRoot;
    /**
     * Large avatar view, resized to a square of screen width once the profile arrives and filled
     * with the bitmap when the image finishes loading.
     */
    private CropPhotoView mIvHeadMax;
    private FrameLayout mFlBackHead;
    private ImageView mIvBackHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // findView must run first because every later step uses the view fields, and initView must
        // run before loadData because getUserInfo sends userId.
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the avatar layer is visible, back only shrinks it and returns true so the activity
        // stays open; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFlHeadMaxRoot.isShown()) {
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void findView() {
        mFlBack = findViewById(R.id.fl_back);
        mIvBack = findViewById(R.id.iv_back);
        mTvMore = findViewById(R.id.tv_more);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mIvUserHead = findViewById(R.id.iv_user_head);
        mTvUserName = findViewById(R.id.tv_user_name);
        mIvSex = findViewById(R.id.iv_sex);
        mTvNickName = findViewById(R.id.tv_nick_name);
        mTvLocation = findViewById(R.id.tv_location);
        mViewLine1 = findViewById(R.id.view_line_1);
        mRlRemarkRoot = findViewById(R.id.rl_remark_root);
        mRlOilGroupPermissionRoot = findViewById(R.id.rl_oil_group_permission_root);
        mViewLine2 = findViewById(R.id.view_line_2);
        mRlOilGroupRoot = findViewById(R.id.rl_oil_group_root);
        mViewLine3 = findViewById(R.id.view_line_3);
        mRlAddFriendRoot = findViewById(R.id.rl_add_friend_root);
        mTvAddFriend = findViewById(R.id.tv_add_friend);
        mRlSendMessageRoot = findViewById(R.id.rl_send_message_root);
        mTvSendMessahe = findViewById(R.id.tv_send_message);
        mRlAudioChatRoot = findViewById(R.id.rl_audio_chat_root);
        mTvAudioChat = findViewById(R.id.tv_audio_chat);
        mIvEnterpriseCertification = findViewById(R.id.iv_enterprise_certification);
        mTvEnterpriseCertificationName = findViewById(R.id.tv_enterprise_certification_name);

        mFlHeadMaxRoot = findViewById(R.id.fl_head_max_root);
        mIvHeadMax = findViewById(R.id.iv_head_max);
        mFlBackHead = findViewById(R.id.fl_back_head);
        mIvBackHead = findViewById(R.id.iv_back_head);
    }

    private void initView() {
        if (getIntent() != null) {
            // Takes the target id from the extras under the key "userId"; it stays null if the
            // intent is absent, and the profile request then sends a null userId.
            userId = getIntent().getExtras().getString("userId");
        }
    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The title bar back area closes the activity directly, without checking the
                // avatar layer.
                finish();
            }
        });

        mIvUserHead.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The avatar tap passes the full-screen layer to AnimationUtils.doScaleMax; the
                // back key and mFlBackHead call doScaleMin on the same layer.
                AnimationUtils.doScaleMax(mFlHeadMaxRoot);
            }
        });

        // Consumes clicks so they don't reach views behind the enlarged avatar
        mFlHeadMaxRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mFlBackHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button inside the avatar layer calls doScaleMin, the same call the back
                // key uses.
                AnimationUtils.doScaleMin(mFlHeadMaxRoot);
            }
        });

        mTvMore.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the whole current bean, which is null before the first successful load,
                // so the settings screen receives no profile then.
                bundle.putSerializable("userInfoBean", userInfoBean);
                gotoActivity(SettingChatUserInfoActivity.class, bundle);
            }
        });

        mRlOilGroupRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Bundle bundle = new Bundle();
                if (userInfoBean != null) {
                    // This handler takes the user id from the loaded bean, while the remark and
                    // permission handlers use the userId field from the intent.
                    bundle.putString("userId", userInfoBean.getUserId());
                    bundle.putString("updateTime", userInfoBean.getUpdateTime());
                    bundle.putString("nickName", userInfoBean.getNickName());
                    bundle.putString("signature", userInfoBean.getSignature());
                }
                gotoActivity(UserOilGroupActivity.class, bundle);
            }
        });

        mRlRemarkRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Bundle bundle = new Bundle();
                if (userInfoBean != null) {
                    // Sends the current nickname and remark so the remark screen can start from
                    // the existing values; nothing is put in the bundle before the profile has
                    // loaded.
                    bundle.putString("nickName", userInfoBean.getNickName());
                    bundle.putString("remark", userInfoBean.getRemark());
                    bundle.putString("userId", userId);
                }
                gotoActivity(SettingRemarkActivity.class, bundle);
            }
        });

        mRlOilGroupPermissionRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                Bundle bundle = new Bundle();
                if (userInfoBean != null) {
                    // Sends sex, auth and the target id to the permission screen; this row is
                    // visible only when follow is "2" or "3".
                    bundle.putString("sex", userInfoBean.getSex());
                    bundle.putString("auth", userInfoBean.getAuth());
                    bundle.putString("userId", userId);
                }
                gotoActivity(FriendPermissionActivity.class, bundle);
            }
        });

        mRlSendMessageRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // A logged-out user is sent to the login screen and the conversation is not
                // opened.
                if (!App.isLogin()) {
                    gotoActivity(LoginActivity.class);
                    return;
                }
                Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                String id = userInfoBean.getUserId();
                // The chat title prefers the remark over the nickname, e.g. remark "A" and
                // nickname "B" give title "A", while an empty remark gives "B".
                String title = TextUtils.isEmpty(userInfoBean.getRemark()) ? userInfoBean.getNickName() : userInfoBean.getRemark();
                UserInfo userInfo = new UserInfo(userInfoBean.getUserId(), userInfoBean.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(userInfoBean.getUserId(), userInfoBean.getUpdateTime())));
                // Refreshes the IM user cache with this user's nickname and avatar URL before
                // opening the private conversation, so the conversation uses the data just loaded.
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                RongIM.getInstance().startConversation(mContext, conversationType, id, title, null);

            }
        });
        mRlAudioChatRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // Same login gate as the message row; a logged-out user goes to login and no call
                // starts.
                if (!App.isLogin()) {
                    gotoActivity(LoginActivity.class);
                    return;
                }
                String id = userInfoBean.getUserId();
                UserInfo userInfo = new UserInfo(userInfoBean.getUserId(), userInfoBean.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(userInfoBean.getUserId(), userInfoBean.getUpdateTime())));
                // Refreshes the IM cache as for messaging, then starts a one-to-one audio-only
                // call to the viewed user's id.
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                RongCallKit.startSingleCall(mContext, id, RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO);


            }
        });

        mRlAddFriendRoot.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // The add-friend row is visible only while follow is empty or a value other than
                // "2" or "3".
                addFriend();
            }
        });
    }

    private void initData() {

    }

    private void loadData() {
        // Runs from onCreate and again whenever a UserInfoWithRelaionshipEvent arrives, so each
        // reload repaints every field from the new response.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The request sends both the viewed id and the logged-in id so the response can include
        // the relationship between them in follow and remark.
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        httpParams.put("loginUserId", AppConfig.currentUserId);
        ApiGetUserInfoWithRelaionship.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<GetUserInfoWithRelationshipBean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registers the subscription through the activity's addDisposable.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(BaseResponse<GetUserInfoWithRelationshipBean> response) {
                        // Only code 1 updates the page; other codes, a null data field and errors
                        // leave the previous bean and views unchanged.
                        if (response.code == 1) {
                            userInfoBean = response.data;
                            if (userInfoBean != null) {
                                // Makes the large avatar a square one screen wide, e.g. a 720 px
                                // wide screen gives 720 by 720, creating layout params if the view
                                // has none.
                                ViewGroup.LayoutParams layoutParams = mIvHeadMax.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.width = UIHelper.getScreenWidth();
                                    layoutParams.height = UIHelper.getScreenWidth();
                                } else {
                                    layoutParams = new ViewGroup.LayoutParams(
                                            UIHelper.getScreenWidth(),
                                            UIHelper.getScreenWidth());
                                }
                                mIvHeadMax.setLayoutParams(layoutParams);
                                // The small round avatar and the large bitmap use the same URL
                                // built from the user id and updateTime.
                                ImageLoadUtils.loadHeadRound(mContext, mIvUserHead,

                                        PathMangerUtils.getUserHeadUrl(userInfoBean.getUserId(), userInfoBean.getUpdateTime()));
                                ImageLoadUtils.loadUserHeadAsBitmap(mContext, mIvHeadMax,
                                        PathMangerUtils.getUserHeadUrl(userInfoBean.getUserId(), userInfoBean.getUpdateTime()), new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                                // Returning false leaves the failure to Glide's
                                                // default handling.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {

                                                // Sets the crop view to a square of screen width,
                                                // then hands it the decoded bitmap with its real
                                                // width and height; returning false lets Glide also
                                                // deliver the bitmap to the target.
                                                mIvHeadMax.setCropViewWidthAndHeight(UIHelper.getScreenWidth(), UIHelper.getScreenWidth(), 1f,1080,1080);
                                                mIvHeadMax.setBitmap(true, bitmap, 0, mIvHeadMax.getAdjustParam(), bitmap.getWidth(), bitmap.getHeight());

                                                return false;
                                            }
                                        });
                                String remark = userInfoBean.getRemark();
                                // With no remark the nickname is the main name and the second line
                                // is hidden; with a remark, the remark becomes the main name and
                                // the nickname shows below through the nick_name format string.
                                if (TextUtils.isEmpty(remark)) {
                                    mTvNickName.setVisibility(View.GONE);
                                    mTvUserName.setText(userInfoBean.getNickName());
                                } else {
                                    mTvNickName.setVisibility(View.VISIBLE);
                                    mTvUserName.setText(remark);
                                    mTvNickName.setText(String.format(getString(R.string.nick_name), userInfoBean.getNickName()));
                                }
                                // The location line appears only when the address is non-empty.
                                if (TextUtils.isEmpty(userInfoBean.getAddress())) {
                                    mTvLocation.setVisibility(View.GONE);
                                } else {
                                    mTvLocation.setVisibility(View.VISIBLE);
                                    mTvLocation.setText(userInfoBean.getAddress());
                                }

                                String sex = userInfoBean.getSex();

                                // An empty sex hides the icon; "1" shows the man icon and any
                                // other non-empty value shows the woman icon.
                                if (TextUtils.isEmpty(sex)) {
                                    mIvSex.setVisibility(View.GONE);
                                } else {
                                    mIvSex.setVisibility(View.VISIBLE);
                                    if (sex.equals("1")) {
                                        mIvSex.setImageResource(R.mipmap.icon_news_man);
                                    } else {
                                        mIvSex.setImageResource(R.mipmap.icon_news_woman);
                                    }
                                }
                                // The certification icon and name appear only when enterpriseAuth
                                // is "1" and an enterprise name is present; any other combination
                                // hides both.
                                if (!TextUtils.isEmpty(userInfoBean.getEnterpriseAuth()) && userInfoBean.getEnterpriseAuth().equals("1")) {
                                    if (!TextUtils.isEmpty(userInfoBean.getEnterpriseName())) {
                                        mIvEnterpriseCertification.setVisibility(View.VISIBLE);
                                        mTvEnterpriseCertificationName.setVisibility(View.VISIBLE);
                                        mIvEnterpriseCertification.setImageResource(R.mipmap.icon_jy_my_cert_yes);
                                        mTvEnterpriseCertificationName.setText(userInfoBean.getEnterpriseName());
                                    } else {
                                        mIvEnterpriseCertification.setVisibility(View.GONE);
                                        mTvEnterpriseCertificationName.setVisibility(View.GONE);
                                    }
                                } else {
                                    mIvEnterpriseCertification.setVisibility(View.GONE);
                                    mTvEnterpriseCertificationName.setVisibility(View.GONE);
                                }

                                String follow = userInfoBean.getFollow();
                                // An empty follow is treated like a stranger: add-friend is shown
                                // and messaging, calling and permissions are hidden.
                                if (TextUtils.isEmpty(follow)) {
                                    mRlAddFriendRoot.setVisibility(View.VISIBLE);
                                    mRlSendMessageRoot.setVisibility(View.GONE);
                                    mRlAudioChatRoot.setVisibility(View.GONE);
                                    mRlOilGroupPermissionRoot.setVisibility(View.GONE);
                                } else {
                                    // Values "2" and "3" count as friends; any other non-empty
                                    // value gets the same layout as an empty one.
                                    if (follow.equals("2") || follow.equals("3")) {
                                        mRlAddFriendRoot.setVisibility(View.GONE);
                                        mRlSendMessageRoot.setVisibility(View.VISIBLE);
                                        mRlAudioChatRoot.setVisibility(View.VISIBLE);
                                        mRlOilGroupPermissionRoot.setVisibility(View.VISIBLE);
                                    } else {
                                        mRlAddFriendRoot.setVisibility(View.VISIBLE);
                                        mRlSendMessageRoot.setVisibility(View.GONE);
                                        mRlAudioChatRoot.setVisibility(View.GONE);
                                        mRlOilGroupPermissionRoot.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onAccept(Disposable disposable) {

                    }
                });
    }

    /**
     * 添加好友
     */
    private void addFriend() {
        HttpParams httpParams = new HttpParams();
        // The sides are the reverse of getUserInfo: the logged-in user is sent as userId and the
        // viewed user as friendUserId.
        httpParams.put("userId", AppConfig.currentUserId);
        httpParams.put("friendUserId", userId);
        ApiAddFriend.create()
                .addParams(httpParams)
                .start(new BaseApi.ApiObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        // On success the bean's follow is set to "2" so it matches the friend
                        // layout shown next and the bean later passed to the settings screen,
                        // without reloading the profile.
                        if (response.code == 1) {
                            userInfoBean.setFollow("2");
                            mRlAddFriendRoot.setVisibility(View.GONE);
                            mRlSendMessageRoot.setVisibility(View.VISIBLE);
                            mRlAudioChatRoot.setVisibility(View.VISIBLE);
                            mRlOilGroupPermissionRoot.setVisibility(View.VISIBLE);
                            UserInfo userInfo = new UserInfo(userInfoBean.getUserId(), userInfoBean.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(userInfoBean.getUserId(), userInfoBean.getUpdateTime())));

                            // Refreshes the IM cache for the new friend, then posts
                            // RefreshMyOilGroupEvent so subscribers to that event can update.
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            EventBus.getDefault().post(new RefreshMyOilGroupEvent());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onAccept(Disposable disposable) {

                    }
                });
    }

    /**
     * Delivered on the main thread, so loadData and the view updates that follow run on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(
            UserInfoWithRelaionshipEvent userInfoWithRelaionshipEvent) {
        loadData();
    }
}
