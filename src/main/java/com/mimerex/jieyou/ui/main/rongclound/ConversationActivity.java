/*
 * Hosts a private or group chat screen. The intent's data URI supplies the title, the target id
 * and, through its path, the conversation type, and a CustomConversationFragment built in onCreate
 * shows the messages. Each onResume reconnects to RongCloud, and a successful connect fetches the
 * peer's profile again. That fetch fills the shared fields follow and isBlack, which the
 * private-chat menu and the follow and blacklist calls then read and update. Read receipts mark
 * sent messages as read in the fragment's adapter, and EventBus events rename or close the screen.
 */
package com.mimerex.jieyou.ui.main.rongclound;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiAddBlacklist;
import com.mimerex.jieyou.api.request.ApiAddFriend;
import com.mimerex.jieyou.api.request.ApiGetUserInfoWithRelaionship;
import com.mimerex.jieyou.api.request.ApiRemoveBlacklist;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetUserInfoWithRelationshipBean;
import com.mimerex.jieyou.model.event.LeaveGroupChatEvent;
import com.mimerex.jieyou.model.event.UpdateGroupChatNameEvent;
import com.mimerex.jieyou.model.event.UserInfoWithRelaionshipEvent;
import com.mimerex.jieyou.ui.main.message.activity.GroupConversationMoreActivity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.StatusBarUtils;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ReadReceiptMessage;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationActivity extends FragmentActivity implements RongIM.ConversationClickListener {

    private String title;
    /**
     * Set true by a successful RongCloud connect and false by a connect error.
     */
    private boolean connectSuccess;
    private FrameLayout mFlBack;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private View mViewTitleLine;
    private FrameLayout mContainer;
    private String targetId;
    /**
     * Created on first use by addDisposable and filled with the subscriptions of the follow and
     * blacklist requests.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Relationship code from the server profile; it becomes "2" after a successful follow request,
     * and the menu hides its follow option for "2" or "3".
     */
    private String follow;
    /**
     * Built once on the first private-chat menu tap, then reused for later taps.
     */
    private ConversationMoreTipsFragment conversationMoreTipsFragment;
    /**
     * Stays null when the URI path names neither type, and the more button then does nothing.
     */
    private Conversation.ConversationType conversationType;
    private ImageView mTvMore;
    /**
     * "1" means the peer is blacklisted; any other value, null or empty means not, and this
     * decides whether the menu adds or removes.
     */
    private String isBlack;
    private CustomConversationFragment conversationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_conversation);
        // Registered before any event can arrive and unregistered in onDestroy, so the two
        // subscriber methods below only run while the screen exists.
        EventBus.getDefault().register(this);
        StatusBarUtils.setStatusBar(this);
        // Order matters: findView must come first because initView writes to mTvTitle, and
        // initView must set targetId before loadData and the fragment's arguments use it.
        findView();
        initView();
        initListener();
        loadData();
        // Built after initView so the "targetId" argument carries the id read from the URI rather
        // than null.
        conversationFragment = new CustomConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("targetId", targetId);
        conversationFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, conversationFragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connects on every resume, not just once, so a return to the screen also refreshes the
        // peer's profile, follow and isBlack.
        initRongCloud();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initListener() {
        mFlBack.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                finish();
            }
        });
        mTvMore.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                // A null type, from a path naming neither chat type, leaves the tap without
                // effect.
                if (conversationType != null) {
                    if (conversationType == Conversation.ConversationType.PRIVATE) {
                        privateChatMoreClick();
                    } else if (conversationType == Conversation.ConversationType.GROUP) {
                        groupChatMoreClick();
                    }
                }
            }
        });
        // The conversation click listener is set on RongIM, not on this view, so portrait and
        // message taps reach the overrides at the end of this class.
        RongIM.setConversationClickListener(this);
        RongIMClient.setReadReceiptListener(new RongIMClient.ReadReceiptListener() {

            @Override
            public void onReadReceiptReceived(Message message) {
                // Receipts for any other conversation are ignored.
                if (!TextUtils.equals(message.getTargetId(), targetId)) {
                    return;
                }
                // The content is cast to ReadReceiptMessage; its last send time marks how far the
                // peer has read.
                long lastReadTime = ((ReadReceiptMessage) message.getContent()).getLastMessageSendTime();
                // Items before the returned position are marked READ; for example a result of 5
                // marks items 0 to 4, and a result of 0 or less marks none.
                int result = conversationFragment.getMessageAdapter().getPositionBySendTime(lastReadTime);
                for (int i = 0; i < result; i++) {
                    // Each item has its own try so that one failing item does not stop the rest
                    // from being marked.
                    try {
                        conversationFragment.getMessageAdapter().getItem(i).setSentStatus(Message.SentStatus.READ);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The list is redrawn once after the whole loop rather than once per item.
                conversationFragment.getMessageAdapter().notifyDataSetChanged();
            }

            @Override
            public void onMessageReceiptRequest(Conversation.ConversationType type, String targetId, String messageUId) {

            }

            @Override
            public void onMessageReceiptResponse(Conversation.ConversationType type, String targetId, String messageUId, HashMap<String, Long> respondUserIdList) {

            }
        });
    }

    private void groupChatMoreClick() {
        Intent intent = new Intent(ConversationActivity.this, GroupConversationMoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("targetId", targetId);
        bundle.putString("title", title);
        intent.putExtras(bundle);
        // With CLEAR_TOP, activities above an existing instance of the group settings screen are
        // cleared instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void privateChatMoreClick() {
        // The listener is attached only when the dialog is first created; it reads targetId and
        // isBlack at tap time, so later changes to those fields still apply.
        if (conversationMoreTipsFragment == null) {
            conversationMoreTipsFragment = new ConversationMoreTipsFragment();
            conversationMoreTipsFragment.setOnAddBlacklistListener(new ConversationMoreTipsFragment.OnConversationMoreTipListener() {
                @Override
                public void addBlacklist() {
                    // "1" removes the peer from the blacklist; anything else, including null or
                    // empty, adds them.
                    if (!TextUtils.isEmpty(isBlack)) {
                        if (isBlack.equals("1")) {
                            removeBlacklist();
                        } else {
                            addBlacklistIn();
                        }
                    } else {
                        addBlacklistIn();
                    }
                }

                @Override
                public void follow() {
                    addFriend(targetId);
                }

                @Override
                public void messageDoNotDisturb() {
                    RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                        @Override
                        public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                            Conversation.ConversationNotificationStatus status;
                            // Toggles the status: a current value of 1 is set to 0, any other
                            // value is set to 1.
                            if (conversationNotificationStatus.getValue() == 1) {
                                status = Conversation.ConversationNotificationStatus.setValue(0);
                            } else {
                                status = Conversation.ConversationNotificationStatus.setValue(1);
                            }
                            RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, targetId, status, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                                @Override
                                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                    // The toast follows the value returned by the set call; a
                                    // value of 1 shows the close text and any other value shows
                                    // the open text.
                                    if (conversationNotificationStatus.getValue() == 1) {
                                        ToastAlone.showToast(ConversationActivity.this, getString(R.string.close_message_do_not_disturb));
                                    } else {
                                        ToastAlone.showToast(ConversationActivity.this, getString(R.string.open_message_do_not_disturb));
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            });
        }
        // The isAdded check keeps a second tap from showing the dialog again while it is open, and
        // the fields are copied in on each show so the dialog sees the latest follow and isBlack.
        if (!conversationMoreTipsFragment.isAdded()) {
            conversationMoreTipsFragment.setUserId(targetId);
            conversationMoreTipsFragment.setFollow(follow);
            conversationMoreTipsFragment.setIsBlack(isBlack);
            conversationMoreTipsFragment.show(getSupportFragmentManager(), "");
        }
    }

    private void initView() {
        // The data URI must be present, since both the title and targetId come from its query
        // parameters.
        Uri uri = getIntent().getData();
        title = uri.getQueryParameter("title");
        mTvTitle.setText(title);
        targetId = getIntent().getData().getQueryParameter("targetId");
        // The current user's name and portrait URL are set before the fragment shows any messages.
        UserInfo userInfo = new UserInfo(AppConfig.currentUserId, UserInfoUtils.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId())));
        RongIM.getInstance().setCurrentUserInfo(userInfo);
        String data = getIntent().getData().getPath();
        if (!TextUtils.isEmpty(data)) {
            // The GROUP name is tested first, so a path containing both lowercase type names is
            // treated as a group chat.
            if (data.contains(Conversation.ConversationType.GROUP.getName().toLowerCase(Locale.US))) {
                conversationType = Conversation.ConversationType.GROUP;
            } else if (data.contains(Conversation.ConversationType.PRIVATE.getName().toLowerCase(Locale.US))) {
                conversationType = Conversation.ConversationType.PRIVATE;
            }
        }
    }

    private void findView() {
        mFlBack = (FrameLayout) findViewById(R.id.fl_back);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mViewTitleLine = findViewById(R.id.view_title_line);
        mContainer = (FrameLayout) findViewById(R.id.container);
        mTvMore = (ImageView) findViewById(R.id.tv_more);
    }

    private void loadData() {
        getUserById(targetId);
    }

    /**
     * Creates the container on first use, so the request callbacks can add to it without a null
     * check.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    private void addFriend(String friendUserId) {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("friendUserId", friendUserId);
        ApiAddFriend.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                int code;
                code = response.code;
                // Only response code 1 counts as success; other codes and errors leave follow
                // unchanged.
                if (code == 1) {
                    // Setting "2" makes the next menu opening hide its follow option, because the
                    // dialog hides it for "2" or "3".
                    follow = "2";
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onAccept(Disposable d) {
            }
        });
    }

    private void addBlacklistIn() {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("blackUserId", targetId);
        ApiAddBlacklist.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                int code;
                code = response.code;
                // On code 1 the local flag is flipped first, then the change is posted on
                // EventBus, then RongCloud's own blacklist is updated, and the result of that last
                // step is not checked.
                if (code == 1) {
                    String data = response.data;
                    isBlack = "1";
                    EventBus.getDefault().post(new UserInfoWithRelaionshipEvent());
                    // The RongCloud blacklist changes only after the server has accepted the
                    // request, so a failed server call leaves both sides as they were.
                    RongIMClient.getInstance().addToBlacklist(targetId, new RongIMClient.OperationCallback() {

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {
            }
        });
    }

    private void removeBlacklist() {
        HttpParams params = new HttpParams();
        params.put("userId", AppConfig.currentUserId);
        params.put("blackUserId", targetId);
        ApiRemoveBlacklist.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                int code;
                code = response.code;
                if (code == 1) {
                    // Mirrors addBlacklistIn: "0" makes the next menu offer adding to the
                    // blacklist again.
                    isBlack = "0";
                    EventBus.getDefault().post(new UserInfoWithRelaionshipEvent());
                    RongIMClient.getInstance().removeFromBlacklist(targetId, new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {
            }
        });
    }

    private void initRongCloud() {
        // Uses the stored IM token; on success it sets up the user info provider, refreshes the
        // peer profile and caches the current user's name and portrait.
        RongIM.connect(UserInfoUtils.getImToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String s) {
                // The provider returns null for every id, so names and portraits come from the
                // refreshUserInfoCache calls here and in getUserById.
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        return null;
                    }
                }, true);
                // Fetches the peer profile again after each successful connect, which also
                // refreshes follow and isBlack.
                getUserById(targetId);
                UserInfo userInfo = new UserInfo(AppConfig.currentUserId, UserInfoUtils.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId())));
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                connectSuccess = true;
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                connectionErrorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                connectSuccess = false;
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    /**
     * Requests the user's profile along with its relationship to the logged-in user; only code 1
     * with non-null data updates anything.
     */
    private void getUserById(String userId) {
        HttpParams params = new HttpParams();
        params.put("userId", userId);
        params.put("loginUserId", AppConfig.currentUserId);
        ApiGetUserInfoWithRelaionship.create().addParams(params).start(new BaseApi.ApiObserver<GetUserInfoWithRelationshipBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<GetUserInfoWithRelationshipBean> response) {
                int code;
                code = response.code;
                if (code == 1) {
                    GetUserInfoWithRelationshipBean data = response.data;
                    if (data != null) {
                        // The portrait URL is built from the user id and the profile's update
                        // time, and the result replaces the cached IM entry for that user.
                        UserInfo userInfo = new UserInfo(data.getUserId(), data.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(data.getUserId(), data.getUpdateTime())));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                        // Both relationship fields are overwritten with the server values,
                        // replacing any change made locally by the follow or blacklist calls.
                        follow = data.getFollow();
                        isBlack = data.getIsBlack();
                    }
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userInfo.getUserId());
        intent.putExtras(bundle);
        startActivity(intent);
        return true;
    }

    /**
     * Runs on the main thread because it changes the title view; an empty or null name leaves the
     * title unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateGroupChatNameEvent event) {
        String groupChatName = event.getGroupChatName();
        if (!TextUtils.isEmpty(groupChatName)) {
            mTvTitle.setText(groupChatName);
        }
    }

    /**
     * Leaving the group closes this chat screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LeaveGroupChatEvent event) {
        finish();
    }

    /**
     * This override and the three after it return false, leaving those clicks to the kit's default
     * handling.
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
        return false;
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLinkClick(Context context, String s, Message message) {
        return false;
    }

    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }
}
