/*
 * MainActivity is the app's home screen. It keeps four tab fragments in fl_container, shows an
 * animated publish overlay, and sets up the instant-messaging client. onCreate runs findView,
 * initView, initListener, initData and loadData in that order. initView may jump straight into a
 * conversation named in the launch extras, and loadData picks the starting tab from the stored
 * preference and connects to IM when logged in. A successful connection caches friend, group and
 * own profiles through the server calls below, then installs the message listeners. The tab views'
 * selected flags record which tab or overlay is active, contentFragment holds the visible
 * fragment, and animationStarting blocks overlapping publish animations.
 */
package com.mimerex.jieyou.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiCheckPostStatus;
import com.mimerex.jieyou.api.request.ApiGetGroupByUserId;
import com.mimerex.jieyou.api.request.ApiGetUserInfo;
import com.mimerex.jieyou.api.request.ApiSendMessage;
import com.mimerex.jieyou.api.request.ApiUserFriendList;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.CheckPostStatusBean;
import com.mimerex.jieyou.model.apibean.GetGroupByUserIdBean;
import com.mimerex.jieyou.model.apibean.GetUserInfoBean;
import com.mimerex.jieyou.model.apibean.UserFriendListBean;
import com.mimerex.jieyou.model.event.ImConnectionEvent;
import com.mimerex.jieyou.model.event.LeaveGroupChatEvent;
import com.mimerex.jieyou.model.event.LogoutEvent;
import com.mimerex.jieyou.model.event.UpdatePreferenceEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.accept_for_carriage.AcceptForCarriageTypeFragment;
import com.mimerex.jieyou.ui.main.message.MessageAddWindows;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.MineFragment;
import com.mimerex.jieyou.ui.main.mine.activity.MyFriendActivity;
import com.mimerex.jieyou.ui.main.mine.activity.PreferenceActivity;
import com.mimerex.jieyou.ui.main.publish.activity.PublishAcceptForCarriageActivity;
import com.mimerex.jieyou.ui.main.publish.activity.PublishSupplyAndDemandActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.SupplyAndDemandFragment;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.mimerex.jieyou.utils.NetUtils;
import com.mimerex.jieyou.utils.NotifyCationUtils;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.SpUtil;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.utils.UploadDefaultHeadUtils;
import com.mimerex.jieyou.utils.UserInfoUtils;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.disposables.Disposable;
import io.rong.contactcard.ContactCardExtensionModule;
import io.rong.contactcard.IContactCardClickListener;
import io.rong.contactcard.IContactCardInfoProvider;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Tab codes passed to showFragment. The first two are also passed to checkPostStatus, whose
     * switch tests the literals 0 and 1, so those two values must stay as they are.
     */
    private static final int supplyAndDemandType = 0;
    private static final int acceptForCarriageType = 1;
    private static final int messageType = 2;
    private static final int mineType = 3;
    // 判断是否正在执行动画
    private boolean animationStarting;
    /**
     * The four tab fragments are created once in initData and reused. showFragment adds each one
     * on first use and afterwards only hides or shows it, so a fragment keeps its state across tab
     * switches.
     */
    private AcceptForCarriageTypeFragment acceptForCarriageTypeFragment;
    //供需
    private SupplyAndDemandFragment supplyAndDemandFragment;
    // 消息
    private ConversationListFragment conversationListFragment;
    private MineFragment mineFragment;

    /**
     * Fragment currently visible in fl_container. It is null until the first showFragment call,
     * and each later call hides it before picking the new one.
     */
    private Fragment contentFragment;

    private FrameLayout mFlContainer;
    private ConstraintLayout mClSupplyAndDemandRoot;
    private ImageView mIvSupplyAndDemand;
    private TextView mTvSupplyAndDemand;
    private ConstraintLayout mClAcceptForCarriageRoot;
    private ImageView mIvPublishAcceptForCarriage;
    private TextView mTvPublishAcceptForCarriage;
    private View mViewLine;
    private LinearLayout mLlMainTabRoot;
    private LinearLayout mLlSupplyAndDemandRoot;
    private LinearLayout mLlAcceptForCarriageRoot;
    private LinearLayout mLlPublishRoot;
    private ImageView mIvPublish;
    private FrameLayout mLlMessageRoot;
    private LinearLayout mLlMineRoot;
    private RelativeLayout mRlPublishRoot;
    private LinearLayout mLlPublishAnimRoot;
    private ConstraintLayout mClTitleRoot;
    private ImageView mIvMyFriend;
    private ImageView mIvAddFriend;
    private ImageView mIvMyOilGroup;
    private TextView mRcUnreadMessage;
    private ImageView mRcUnreadMessageIcon;
    private FrameLayout mRcUnreadViewLeft;
    /**
     * Conversation type from the launch extras, read in initView. loadData checks it so that a
     * launch aimed at a conversation does not also open PreferenceActivity on top.
     */
    private String conversationTypeString;
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the init methods use the view fields, so findView must run first.
        // initData must create the fragments before loadData triggers tab clicks, because those
        // clicks call showFragment, which reads the fragment fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findView();
        initView();
        initListener();
        initData();
        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the publish overlay is open, Back closes it with its animation and the key is
        // consumed. Otherwise the task is sent to the background instead of the activity
        // finishing.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (mLlPublishRoot.isSelected()) {
                showPublishView();
                return true;
            } else {
                exitApp();
            }
        }
        return false;
    }

    /**
     * Later methods use these fields directly, so every id looked up here must exist in
     * activity_main.
     */
    private void findView() {
        mFlContainer = (FrameLayout)findViewById(R.id.fl_container);
        mClSupplyAndDemandRoot = (ConstraintLayout)findViewById(R.id.cl_supply_and_demand_root);
        mIvSupplyAndDemand = (ImageView)findViewById(R.id.iv_supply_and_demand);
        mTvSupplyAndDemand = (TextView)findViewById(R.id.tv_supply_and_demand);
        mClAcceptForCarriageRoot = (ConstraintLayout)findViewById(R.id.cl_accept_for_carriage_root);
        mIvPublishAcceptForCarriage = (ImageView)findViewById(R.id.iv_publish_accept_for_carriage);
        mTvPublishAcceptForCarriage = (TextView)findViewById(R.id.tv_publish_accept_for_carriage);
        mViewLine = (View)findViewById(R.id.view_line);
        mLlMainTabRoot = (LinearLayout)findViewById(R.id.ll_main_tab_root);
        mLlSupplyAndDemandRoot = (LinearLayout)findViewById(R.id.ll_supply_and_demand_root);
        mLlAcceptForCarriageRoot = (LinearLayout)findViewById(R.id.ll_accept_for_carriage_root);
        mLlPublishRoot = (LinearLayout)findViewById(R.id.ll_publish_root);
        mIvPublish = (ImageView)findViewById(R.id.iv_publish);
        mLlMessageRoot = (FrameLayout) findViewById(R.id.ll_message_root);
        mLlMineRoot = (LinearLayout)findViewById(R.id.ll_mine_root);
        mRlPublishRoot = (RelativeLayout)findViewById(R.id.rl_publish_root);
        mLlPublishAnimRoot = (LinearLayout)findViewById(R.id.ll_publish_anim_root);
        mClTitleRoot = (ConstraintLayout)findViewById(R.id.cl_title_root);
        mIvAddFriend = findViewById(R.id.iv_add_friend);
        mIvMyFriend = findViewById(R.id.iv_my_friend);
        mIvMyOilGroup = findViewById(R.id.iv_my_oil_group);
        mRcUnreadViewLeft = findViewById(R.id.rc_unread_view_left);
        mRcUnreadMessageIcon = findViewById(R.id.rc_unread_message_icon);
        mRcUnreadMessage = findViewById(R.id.rc_unread_message);
    }

    private void initView() {
        // Handles a launch that names a conversation through the extras targetId and
        // conversationType. Both must be non-empty. "private" opens a one-to-one chat, and any
        // other value is treated as a group id.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                final String targetId = extras.getString("targetId");
                conversationTypeString = extras.getString("conversationType");
                if (!TextUtils.isEmpty(conversationTypeString) && !TextUtils.isEmpty(targetId)) {
                    if (conversationTypeString.equals("private")) {
                        final Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
                        // If the IM cache already has this user, the chat opens at once with the
                        // cached name as its title. Otherwise the name is first fetched from the
                        // server.
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                        if (userInfo != null) {
                            String name = userInfo.getName();
                            RongIM.getInstance().startConversation(mContext, conversationType, targetId, name, null);
                        } else {
                            // getUserInfo calls this back with a one-element list only when the
                            // server returns code 1 with data. On any other outcome the
                            // conversation is not opened.
                            getUserInfo(targetId, new IContactCardInfoProvider.IContactCardInfoCallback() {
                                @Override
                                public void getContactCardInfoCallback(List<? extends io.rong.imlib.model.UserInfo> list) {
                                    if (list != null && list.size() > 0) {
                                        io.rong.imlib.model.UserInfo userInfo = list.get(0);
                                        String name = userInfo.getName();
                                        RongIM.getInstance().startConversation(mContext, conversationType, targetId, name, null);
                                    }
                                }
                            });
                        }
                    } else {
                        // Reached for every conversationType other than "private", e.g. "group".
                        final Conversation.ConversationType conversationType = Conversation.ConversationType.GROUP;
                        Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                        if (groupInfo != null) {
                            String name = groupInfo.getName();
                            RongIM.getInstance().startGroupChat(mContext, targetId, name);
                        } else {
                            // Passing true makes getGroupByUserId fetch the user's groups, cache
                            // the one whose id equals targetId and open its chat. If targetId is
                            // not among them, nothing opens.
                            getGroupByUserId(targetId, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * The four tab handlers follow the same pattern. They check login where needed, ignore a tap
     * on the tab already selected, close an open publish overlay, make theirs the only selected
     * tab, then swap fragments.
     */
    private void initListener() {
        //供需
        mLlSupplyAndDemandRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current tab again does nothing, so no redundant fragment transaction
                // runs.
                if (mLlSupplyAndDemandRoot.isSelected()) {
                    return;
                }
                // The overlay is closed here without animation: it is deselected, hidden and its
                // icon reset. The new tab then appears without the overlay on top.
                if (mLlPublishRoot.isSelected()) {
                    mLlPublishRoot.setSelected(false);
                    mRlPublishRoot.setVisibility(View.INVISIBLE);
                    mIvPublish.setImageResource(R.drawable.selector_publish);
                }
                // The selected flag on these views is the only record of the current tab. All
                // others are cleared so that exactly one tab reads as selected.
                mLlAcceptForCarriageRoot.setSelected(false);
                mLlMessageRoot.setSelected(false);
                mLlMineRoot.setSelected(false);
                mLlPublishRoot.setSelected(false);
                mLlSupplyAndDemandRoot.setSelected(true);
                showFragment(supplyAndDemandType);
            }
        });
        //接运车
        mLlAcceptForCarriageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlAcceptForCarriageRoot.isSelected()) {
                    return;
                }
                if (mLlPublishRoot.isSelected()) {
                    mLlPublishRoot.setSelected(false);
                    mRlPublishRoot.setVisibility(View.INVISIBLE);
                    mIvPublish.setImageResource(R.drawable.selector_publish);
                }
                mLlSupplyAndDemandRoot.setSelected(false);
                mLlMessageRoot.setSelected(false);
                mLlMineRoot.setSelected(false);
                mLlPublishRoot.setSelected(false);
                mLlAcceptForCarriageRoot.setSelected(true);
                showFragment(acceptForCarriageType);
            }
        });
        //消息
        mLlMessageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The messages and mine tabs need a login. When logged out, LoginActivity opens
                // and the current tab stays as it was.
                if(!App.isLogin()){
                    gotoActivity(LoginActivity.class);
                    return;
                }
                if (mLlMessageRoot.isSelected()) {
                    return;
                }
                if (mLlPublishRoot.isSelected()) {
                    mLlPublishRoot.setSelected(false);
                    mRlPublishRoot.setVisibility(View.INVISIBLE);
                    mIvPublish.setImageResource(R.drawable.selector_publish);
                }
                mLlSupplyAndDemandRoot.setSelected(false);
                mLlAcceptForCarriageRoot.setSelected(false);
                mLlMineRoot.setSelected(false);
                mLlPublishRoot.setSelected(false);
                mLlMessageRoot.setSelected(true);
                showFragment(messageType);
            }
        });
        //我的
        mLlMineRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!App.isLogin()){
                    gotoActivity(LoginActivity.class);
                    return;
                }
                if (mLlMineRoot.isSelected()) {
                    return;
                }
                if (mLlPublishRoot.isSelected()) {
                    mLlPublishRoot.setSelected(false);
                    mRlPublishRoot.setVisibility(View.INVISIBLE);
                    mIvPublish.setImageResource(R.drawable.selector_publish);
                }
                mLlSupplyAndDemandRoot.setSelected(false);
                mLlAcceptForCarriageRoot.setSelected(false);
                mLlMessageRoot.setSelected(false);
                mLlPublishRoot.setSelected(false);
                mLlMineRoot.setSelected(true);
                showFragment(mineType);
            }
        });
        //发布
        mLlPublishRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publish toggles the overlay rather than switching fragments, so the current tab
                // and contentFragment stay unchanged underneath.
                if(!App.isLogin()){
                    gotoActivity(LoginActivity.class);
                    return;
                }
                showPublishView();
            }
        });
        //点击黑框处，回到初始
        mRlPublishRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the backdrop closes the overlay only while it is open. During the
                // opening animation the flag is not set yet, so such taps are ignored.
                if (mLlPublishRoot.isSelected()) {
                    showPublishView();
                }
            }
        });
        //发布供需
        mClSupplyAndDemandRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish screen is not opened directly. The server is asked first whether
                // this user may publish.
                checkPostStatus(supplyAndDemandType);
            }
        });
        //发布接运车
        mClAcceptForCarriageRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPostStatus(acceptForCarriageType);
            }
        });

        //我的群
        mIvMyOilGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        //我的好友
        mIvMyFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoActivity(MyFriendActivity.class);
            }
        });

        // Opens the add popup under the icon, offset left by the dp_100 dimension and down by
        // dp_10.
        mIvAddFriend.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                new MessageAddWindows(MainActivity.this)
                        .showAsDropDown(view, - getResources().getDimensionPixelOffset(R.dimen.dp_100),
                        getResources().getDimensionPixelOffset(R.dimen.dp_10));
            }
        });

        // setMessageListener does nothing while logged out. initRongCloud calls it again after a
        // successful IM connection.
        setMessageListener();
    }

    /**
     * Registers three hooks with the IM SDK: one reports outgoing text to the app server, one
     * fills missing name caches and sends read receipts for incoming messages, and one drives the
     * unread badge on the messages tab.
     */
    private void setMessageListener() {
        if(App.isLogin()) {
            RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
                @Override
                public Message onSend(Message message) {
                    // Also reports outgoing text messages to the app server
                    MessageContent messageContent = message.getContent();
                    // Only TextMessage content is reported, and messages of other types pass
                    // through unchanged. The message is returned as is, so sending continues
                    // normally. targetId is passed as the recipient for both private and group
                    // chats.
                    String targetId = message.getTargetId();
                    if(messageContent instanceof TextMessage){
                        String content = ((TextMessage) messageContent).getContent();
                        sendMessage(AppConfig.currentUserId, targetId, content);
                    }
                    return message;
                }
                @Override
                public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                    return false;
                }
            });
            // Incoming messages from a user or group not yet in the cache trigger a server lookup.
            // This way the conversation list can show a name instead of a bare id.
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                @Override
                public boolean onReceived(Message message, int i) {
//                    收到消息时回调，如果返回为 true，则不走 App 默认处理，默认返回false。
                    String targetId = message.getTargetId();
                    // A null callback makes getUserInfo only refresh the cache. For groups,
                    // passing false caches the matching group without opening its chat.
                    if(message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                        if (userInfo == null) {
                            getUserInfo(targetId, null);
                        }
                    } else if (message.getConversationType() == Conversation.ConversationType.GROUP){
                        Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                        if (groupInfo == null) {
                            getGroupByUserId(targetId, false);
                        }
                    }
                    // The incoming message's own sent time is passed as the receipt timestamp.
                    long sentTime = message.getSentTime();
                    // A read receipt is sent for every incoming message. Failures are ignored.
                    RongIMClient.getInstance().sendReadReceiptMessage(message.getConversationType(), targetId, sentTime, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        }
                    });
                    return false;
                }
            });

            // The unread total counts only these five conversation types.
            Conversation.ConversationType[] types = new Conversation.ConversationType[]{
                    Conversation.ConversationType.PRIVATE,
                    Conversation.ConversationType.GROUP,
                    Conversation.ConversationType.SYSTEM,
                    Conversation.ConversationType.PUBLIC_SERVICE,
                    Conversation.ConversationType.APP_PUBLIC_SERVICE
            };
            UnReadMessageManager.getInstance().addObserver(types, new IUnReadMessageObserver() {
                @Override
                public void onCountChanged(int count) {
                    // Badge rule: 0 hides the badge, and 1 to 98 shows the number, e.g. 7 shows
                    // "7". Any other value goes to the last branch, so 99 shows "99+" and 150
                    // shows "150+".
                    if(count == 0){
                        mRcUnreadViewLeft.setVisibility(View.GONE);
                    } else if (count > 0 && count < 99){
                        mRcUnreadViewLeft.setVisibility(View.VISIBLE);
                        mRcUnreadMessage.setText(String.valueOf(count));
                    } else {
                        mRcUnreadViewLeft.setVisibility(View.VISIBLE);
                        mRcUnreadMessage.setText(count + "+");
                    }
                }
            });
        }
    }

    /**
     * Runs the first-launch agreement dialog or, once that is accepted, a reminder to enable
     * notifications. At most one of the two dialogs appears per launch.
     */
    private void initData() {
        removeRestoredFragments(R.id.fl_container);
        // New fragment instances are made on every onCreate. Because contentFragment starts null,
        // showFragment adds each of them to fl_container on first use.
        acceptForCarriageTypeFragment = new AcceptForCarriageTypeFragment();
        supplyAndDemandFragment = new SupplyAndDemandFragment();
        conversationListFragment = new ConversationListFragment();
        mineFragment = new MineFragment();
        // Shown while the stored flag says the agreement is still pending. The negative button
        // only shows a toast and does not call dismiss.
        if (SpUtil.getInstance(mContext).getIsShowAgreement()) {
            showCustomDialog(getString(R.string.agreement_tips), "tips_agree_disagree")
                    .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            ToastAlone.showToast(mContext, getString(R.string.mast_agree_jieyou_agreement));
                        }
                    })
                    .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            // The analytics SDK and the sharing platform keys are configured only
                            // after the user agrees. The channel comes from getChannel, and the
                            // provider authority must match the app's FileProvider.
                            UMUtils.setChannel(mContext, getChannel(mContext));
                            UMConfigure.init(mContext,"YOUR_UMENG_APP_KEY",
                                    AnalyticsConfig.getChannel(mContext), UMConfigure.DEVICE_TYPE_PHONE, "");
                            //微信
                            PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
                            PlatformConfig.setWXFileProvider("com.mimerex.jieyou.fileprovider");
                            // Clearing the flag stops the dialog on later launches, and the
                            // notification branch can then run instead.
                            SpUtil.getInstance(mContext).putIsShowAgreement(false);
                            dialog.dismiss();
                        }
                    });
        } else if (!NotifyCationUtils.isNotificationEnabled(mContext) && System.currentTimeMillis() - SpUtil.getInstance(mContext).getNotifyCationNoticeTime() > 24 * 60 * 60 * 1000L) {
            showCustomDialog(getString(R.string.must_open_notifycation_can_receiver_message), "tips_sure_and_cancel")
                    .setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            NotifyCationUtils.gotoNotifyCationSetting(mContext);
                        }
                    });
            // The time is saved as soon as the dialog is shown, whichever button is pressed.
            // Dismissing it therefore still starts the next 24-hour wait.
            SpUtil.getInstance(mContext).putNotifyCationNoticeTime(System.currentTimeMillis());
        }
    }

    /**
     * 获取渠道信息，在application标签里配置UMENG_CHANNEL metaData值
     */
    public static String getChannel(Context context) {
        // Reads the UMENG_CHANNEL meta-data of the application tag and returns it as text. It
        // returns "" only when the package lookup throws.
        String channel = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A string value is used as is. A purely numeric value is stored in the meta-data
            // Bundle as an int, so getString gives null for it.
            channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
            if(TextUtils.isEmpty(channel)){
                // Fallback for numeric values, e.g. 1001 becomes "1001". If the key is absent,
                // Bundle.getInt returns 0, so the result is "0".
                channel = String.valueOf(applicationInfo.metaData.getInt("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return channel;
    }

    /**
     * Chooses the starting tab and tab order, uploads a default avatar if one is still pending,
     * and connects IM for a user who is already logged in.
     */
    private void loadData() {
        String preference = UserInfoUtils.getPreference();
        // With no stored preference, the supply-and-demand tab is shown. A logged-in user who did
        // not arrive for a conversation is also sent to pick a preference, and that choice comes
        // back through UpdatePreferenceEvent.
        if(TextUtils.isEmpty(preference)) {
            mLlSupplyAndDemandRoot.performClick();
            if(App.isLogin() && TextUtils.isEmpty(conversationTypeString)) {
                gotoActivity(PreferenceActivity.class);
            }
        } else {
            updatePreferenceLayout(preference);
        }
        // The upload runs only when all three hold: network up, logged in, and the stored flag
        // asking for it.
        if(NetUtils.isNetworkConnected(mContext) && App.isLogin() && SpUtil.getInstance(mContext).needUploadHeadIcon()) {
            UploadDefaultHeadUtils.updateUserHeadIcon(mContext);
        }
        // Started while already logged in (a cold start): connect and fill the IM caches as a login does.
        if (App.isLogin()) {
            initRongCloud(UserInfoUtils.getImToken());
        }
    }

    /**
     * Swaps the visible tab in one transaction. commitNowAllowingStateLoss runs it synchronously,
     * so the fragment is attached when this returns, and it does not throw if state was already
     * saved.
     */
    public void showFragment(int type) {
        // The title bar with the friend and group icons is hidden for every tab except messages,
        // which turns it back on below.
        mClTitleRoot.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding instead of removing keeps the previous fragment and its views alive for a quick
        // return.
        if (contentFragment != null) {
            ft.hide(contentFragment);
        }
        switch (type) {
            case supplyAndDemandType:
                contentFragment = supplyAndDemandFragment;
                break;
            case acceptForCarriageType:
                contentFragment = acceptForCarriageTypeFragment;
                break;
            case messageType:
                mClTitleRoot.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
                        .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//群组
                        .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//公共服务号
                        .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//订阅号
                        .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//系统
                        .build();
                conversationListFragment.setUri(uri);
                contentFragment = conversationListFragment;
                break;
            case mineType:
                contentFragment = mineFragment;
                break;
        }

        // First use adds the fragment to the container. Later uses only show it, so its state is
        // kept.
        if (!contentFragment.isAdded()) {
            ft.add(R.id.fl_container, contentFragment);
        } else {
            ft.show(contentFragment);
        }
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Toggles the publish overlay by running two animations together: the centre icon rotates
     * while the panel slides. The rotation listener alone sets and clears animationStarting and
     * flips the selected flag, so during the animation isSelected still reports the state before
     * the toggle.
     */
    private void showPublishView() {
        // 判断是否正在动画，执行动画
        if (animationStarting) {
            // Calls made while the icon is still rotating are dropped. This stops the open and
            // close animations from overlapping and leaving the flag out of step with the screen.
            return;
        }
        // Selected means the overlay is open, so this branch closes it. The else branch opens it.
        if (mLlPublishRoot.isSelected()) {
            // 按钮转动
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.publish_rotate_normal_anim);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setRepeatCount(0);
            mIvPublish.startAnimation(animation);
            // 添加动画监听
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationStarting = true;
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay counts as closed only after the rotation finishes. Back and
                    // backdrop taps treat it as open until then.
                    mLlPublishRoot.setSelected(false);
                    mIvPublish.clearAnimation();
                    animationStarting = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            // PublishLayout缩回屏幕下方
            Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.publish_translate_up_down_anim);
            animationOut.setInterpolator(new AccelerateInterpolator());
            animationOut.setRepeatCount(0);
            mLlPublishAnimRoot.startAnimation(animationOut);
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLlPublishAnimRoot.clearAnimation();
                    // The backdrop is hidden only after the panel has slid off screen. Hiding it
                    // earlier would cut the animation short.
                    mRlPublishRoot.setVisibility(View.INVISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        } else {
            // 中间按钮转动
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.publish_rotate_select_anim);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setRepeatCount(0);
            mIvPublish.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationStarting = true;
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLlPublishRoot.setSelected(true);
                    mIvPublish.clearAnimation();
                    animationStarting = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            //PublishLayout进入屏幕中间
            mRlPublishRoot.setVisibility(View.VISIBLE);
            Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.publish_translate_down_up_anim);
            animationIn.setInterpolator(new DecelerateInterpolator());
            animationIn.setRepeatCount(0);
            mLlPublishAnimRoot.startAnimation(animationIn);
            animationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    mLlPublishAnimRoot.clearAnimation();
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Sends the whole task to the background while the activity stays alive. With false, the task
     * moves only if this activity is the root of its task.
     */
    private void exitApp() {
        moveTaskToBack(false);
    }
    
    /**
     * After logout, the supply-and-demand tab is selected, since its handler has no login check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        mLlSupplyAndDemandRoot.performClick();
    }

    /**
     * Connects to IM with the token carried by the event, and this runs the same cache-filling
     * path as a cold start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImConnectionEvent event) {
        initRongCloud(event.getImToken());
    }

    /**
     * type  0供需  1接运车
     */
    private void checkPostStatus(int type) {
        // The publish screen for the given type opens only when the response has code 1, non-null
        // data and getCanPublish() true. Every other response shows the server's msg as a toast.
        ApiCheckPostStatus.create().start(new BaseApi.ApiObserver<CheckPostStatusBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<CheckPostStatusBean> checkPostStatusBeanBaseResponse) {
                if (checkPostStatusBeanBaseResponse.code == 1) {
                    if (checkPostStatusBeanBaseResponse.data != null) {
                        if (checkPostStatusBeanBaseResponse.data.getCanPublish()) {
                            switch (type) {
                                case 0:
                                    MainActivity.this.gotoActivity(PublishSupplyAndDemandActivity.class);
                                    // The overlay is still open at this point, so this call
                                    // animates it closed and it is gone when the user comes back
                                    // from the publish screen.
                                    MainActivity.this.showPublishView();
                                    break;
                                case 1:
                                    MainActivity.this.gotoActivity(PublishAcceptForCarriageActivity.class);
                                    MainActivity.this.showPublishView();
                                    break;
                            }
                        } else {
                            ToastAlone.showToast(mContext, checkPostStatusBeanBaseResponse.msg);
                        }
                    } else {
                        ToastAlone.showToast(mContext, checkPostStatusBeanBaseResponse.msg);
                    }
                } else {
                    ToastAlone.showToast(mContext, checkPostStatusBeanBaseResponse.msg);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    /**
     * Connects the IM client with the given token. On success it caches the friend list, every
     * group and the user's own profile, then installs the message listeners.
     */
    private void initRongCloud(String imToken) {
        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }

            @Override
            public void onSuccess(String s) {
                // The provider returns null for every id. Names and avatars shown in chats come
                // from the refreshUserInfoCache and refreshGroupInfoCache calls in this class.
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public io.rong.imlib.model.UserInfo getUserInfo(String s) {
                        return null;
                    }
                }, true);
                userFriendList();
                // An empty targetId makes getGroupByUserId cache every group the server returns
                // instead of looking for one.
                getGroupByUserId("", false);
                // The user's own profile is cached so that outgoing messages show a nickname and
                // avatar. The avatar URL is built from the user id and the server update id.
                io.rong.imlib.model.UserInfo mineUserInfo = new io.rong.imlib.model.UserInfo(AppConfig.currentUserId,
                        UserInfoUtils.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(AppConfig.currentUserId, UserInfoUtils.getServerUpdateId())));
                RongIM.getInstance().refreshUserInfoCache(mineUserInfo);
                setMessageListener();
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                if(errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)){
                }
            }
        });
    }

    /**
     * Loads the friend list for the current user. With code 1 and at least one record, each friend
     * is cached in the IM client and the contact-card extension is registered. With no friends,
     * the extension is not registered by this call.
     */
    private void userFriendList() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", AppConfig.currentUserId);
        ApiUserFriendList.create().addParams(httpParams).start(new BaseApi.ApiObserver<UserFriendListBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                MainActivity.this.addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<UserFriendListBean> userFriendListBeanBaseResponse) {
                if(userFriendListBeanBaseResponse.code == 1) {
                    UserFriendListBean userFriendListBean = userFriendListBeanBaseResponse.data;
                    if(userFriendListBean != null && userFriendListBean.getRecords() != null &&
                            userFriendListBean.getRecords().size() > 0) {
                        final List<io.rong.imlib.model.UserInfo> userInfos = new ArrayList<>();
                        for (UserFriendListBean.RecordsDTO recordsDTO : userFriendListBean.getRecords()) {
                            io.rong.imlib.model.UserInfo friendUserInfo = new io.rong.imlib.model.UserInfo(recordsDTO.getUserId(),
                                    recordsDTO.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(recordsDTO.getUserId(), recordsDTO.getUpdateTime())));
                            userInfos.add(friendUserInfo);
                            RongIM.getInstance().refreshUserInfoCache(friendUserInfo);
                        }
                        // The contact-card provider serves two lookups. The full list is the
                        // friend list captured here and does not change until the next successful
                        // connection. A single lookup fetches that user from the server.
                        RongExtensionManager.getInstance().registerExtensionModule(new ContactCardExtensionModule(new IContactCardInfoProvider() {
                            //回调显示的名片信息
                            @Override
                            public void getContactAllInfoProvider(final IContactCardInfoCallback iContactCardInfoCallback) {
                                iContactCardInfoCallback.getContactCardInfoCallback(userInfos);
                            }

                            @Override
                            public void getContactAppointedInfoProvider(String userId, String rongType, String contactCardType, final IContactCardInfoCallback iContactCardInfoCallback) {
                                // getUserInfo answers through this callback with one entry, and
                                // only when the server returns the user.
                                getUserInfo(userId, iContactCardInfoCallback);
                            }
                        }, new IContactCardClickListener() {
                            @Override
                            public void onContactCardClick(View view, ContactMessage contactMessage) {
                                // Tapping a card opens that user's profile, with the card's id
                                // passed as the userId extra.
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", contactMessage.getId());
                                MainActivity.this.gotoActivity(UserInfoActivity.class, bundle);
                            }
                        }));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    /**
     * Fetches the groups from the server. With a non-empty targetId, only the group with that id
     * is cached, and its chat opens when gotoConversation is true; the loop stops at the first
     * match. With an empty targetId, every returned group is cached.
     */
    private void getGroupByUserId(final String targetId, final boolean gotoConversation) {
        ApiGetGroupByUserId.create().start(new BaseApi.ApiObserver<List<GetGroupByUserIdBean>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse<List<GetGroupByUserIdBean>> listBaseResponse) {
                if(listBaseResponse.code == 1){
                    List<GetGroupByUserIdBean> data = listBaseResponse.data;
                    if(data != null && data.size() > 0) {
                        // Example: with groups g1, g2, g3 and targetId g2, only g2 is cached. If
                        // no id matches, nothing is cached or opened.
                        if(!TextUtils.isEmpty(targetId)) {
                            for (GetGroupByUserIdBean getGroupByUserIdBean : data) {
                                if (getGroupByUserIdBean.getId().equals(targetId)) {
                                    RongIM.getInstance().refreshGroupInfoCache(new Group(getGroupByUserIdBean.getId(), getGroupByUserIdBean.getGroupName(), Uri.parse(PathMangerUtils.getGroupChatUrl(getGroupByUserIdBean.getId()))));
                                    if(gotoConversation) {
                                        RongIM.getInstance().startGroupChat(MainActivity.this.mContext, targetId, getGroupByUserIdBean.getGroupName());
                                    }
                                    break;
                                }
                            }
                        } else {
                            // Each group is cached with its id, its name, and a portrait URL
                            // derived from the id.
                            for (GetGroupByUserIdBean getGroupByUserIdBean : data) {
                                RongIM.getInstance().refreshGroupInfoCache(new Group(getGroupByUserIdBean.getId(), getGroupByUserIdBean.getGroupName(), Uri.parse(PathMangerUtils.getGroupChatUrl(getGroupByUserIdBean.getId()))));
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    /**
     * Fetches one user from the server. With code 1 and non-null data, the user is cached and the
     * callback, if any, gets a one-element list. On any other response or error the callback is
     * never called.
     */
    private void getUserInfo(String userId, final IContactCardInfoProvider.IContactCardInfoCallback iContactCardInfoCallback) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("userId", userId);
        ApiGetUserInfo.create().addParams(httpParams).start(new BaseApi.ApiObserver<GetUserInfoBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                MainActivity.this.addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<GetUserInfoBean> getUserInfoBeanBaseResponse) {
                if(getUserInfoBeanBaseResponse.code == 1){
                    GetUserInfoBean userInfoBean = getUserInfoBeanBaseResponse.data;
                    // Data was null, so neither the cache nor the callback is touched.
                    if(userInfoBean == null) return;
                    final List<io.rong.imlib.model.UserInfo> userInfos = new ArrayList<>();
                    io.rong.imlib.model.UserInfo userInfo = new io.rong.imlib.model.UserInfo(userInfoBean.getUserId(),
                            userInfoBean.getNickName(), Uri.parse(PathMangerUtils.getUserHeadUrl(userInfoBean.getUserId(), userInfoBean.getUpdateTime())));
                    userInfos.add(userInfo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                    // A null callback means the caller only wanted the cache refreshed, as the
                    // receive listener does.
                    if(iContactCardInfoCallback != null) {
                        iContactCardInfoCallback.getContactCardInfoCallback(userInfos);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    /**
     * Reports an outgoing text message to the app server using the sender id, the conversation
     * target id and the text. The response is not acted on, so this never affects the message
     * already sent through IM.
     */
    private void sendMessage(String fromUserId, String toUserId, String messageContent) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("fromUserId", fromUserId);
        httpParams.put("toUserId", toUserId);
        httpParams.put("messageContent", messageContent);
        ApiSendMessage.create().addParams(httpParams).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                MainActivity.this.addDisposable(d);
            }

            @Override
            public void onNext(BaseResponse<String> baseResponse) {
                if(baseResponse.code == 1){

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onAccept(Disposable d) {

            }
        });
    }

    /**
     * Only request code 1 with RESULT_OK and non-null data is handled. The result_content extra is
     * taken as a user id and that user's profile opens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                String type = data.getStringExtra("result_code_type");
                String stringExtra = data.getStringExtra("result_content");
                Bundle bundle = new Bundle();
                bundle.putString("userId", stringExtra);
                MainActivity.this.gotoActivity(UserInfoActivity.class, bundle);
            }
        }
    }

    /**
     * Removes the left group's conversation from the local store. On success the list fragment
     * receives a ConversationRemoveEvent so the row disappears at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LeaveGroupChatEvent event) {
        Conversation.ConversationType type = Conversation.ConversationType.GROUP;
        RongIMClient.getInstance().removeConversation(type, event.getGroupId(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if(conversationListFragment != null){
                    try {
                        // Any exception from the list fragment is printed and swallowed, so
                        // leaving a group never crashes this screen.
                        conversationListFragment.onEventMainThread(new Event.ConversationRemoveEvent(Conversation.ConversationType.GROUP, event.getGroupId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * A preference chosen elsewhere, e.g. in PreferenceActivity, reselects and reorders the tabs
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdatePreferenceEvent event) {
        updatePreferenceLayout(event.getPreference());
    }

    /**
     * "A-1" and "A-2" select supply-and-demand and make it the first tab, while "B-3" and "B-4" do
     * the same for accept-for-carriage. Any other value changes nothing. The click does nothing if
     * that tab is already selected.
     */
    private void updatePreferenceLayout(String preference) {
        if (preference.equals("A-1")) {
            mLlSupplyAndDemandRoot.performClick();
            // Example: the order accept, supply becomes supply, accept. Child 0 is removed, supply
            // shifts to index 0, and accept is put back at index 1. If supply is already first,
            // nothing moves.
            View view = mLlMainTabRoot.getChildAt(0);
            if (view == mLlAcceptForCarriageRoot) {
                mLlMainTabRoot.removeViewAt(0);
                mLlMainTabRoot.addView(view, 1);
            }
        } else if (preference.equals("A-2")) {
            mLlSupplyAndDemandRoot.performClick();
            View view = mLlMainTabRoot.getChildAt(0);
            if (view == mLlAcceptForCarriageRoot) {
                mLlMainTabRoot.removeViewAt(0);
                mLlMainTabRoot.addView(view, 1);
            }
        } else if (preference.equals("B-3")) {
            mLlAcceptForCarriageRoot.performClick();
            View view = mLlMainTabRoot.getChildAt(0);
            if (view == mLlSupplyAndDemandRoot) {
                mLlMainTabRoot.removeViewAt(0);
                mLlMainTabRoot.addView(view, 1);
            }
        } else if (preference.equals("B-4")) {
            // Here child 0 is read before the click rather than after. The click handler does not
            // reorder children, so it is the same view either way.
            View view = mLlMainTabRoot.getChildAt(0);
            mLlAcceptForCarriageRoot.performClick();
            if (view == mLlSupplyAndDemandRoot) {
                mLlMainTabRoot.removeViewAt(0);
                mLlMainTabRoot.addView(view, 1);
            }
        }
    }
}
