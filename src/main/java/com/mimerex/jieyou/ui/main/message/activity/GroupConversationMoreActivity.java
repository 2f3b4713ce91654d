/*
 * Shows the settings screen for one group chat: its member grid, name, do-not-disturb switch, and
 * buttons to clear history or leave the group. onCreate binds the views, reads targetId from the
 * launching intent, builds a five-column member grid with add and delete footers, wires click
 * handlers, then fetches the group from the server. The fetched group is cached in
 * getGroupByIdBean and userEntityList and handed to the name, add, delete and all-members screens,
 * while mData holds the trimmed slice the adapter draws. The switch reads and flips the
 * conversation's notification status through the Rong IM client, and EventBus events from other
 * screens either update the shown name or close this screen.
 */
package com.mimerex.jieyou.ui.main.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.api.request.ApiGetGroupById;
import com.mimerex.jieyou.api.request.ApiLeaveGroup;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.GetGroupByIdBean;
import com.mimerex.jieyou.model.event.AddGroupMemberEvent;
import com.mimerex.jieyou.model.event.LeaveGroupChatEvent;
import com.mimerex.jieyou.model.event.UpdateGroupChatNameEvent;
import com.mimerex.jieyou.ui.base.BaseActivity;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.message.adapter.GroupMemberAdapter;
import com.mimerex.jieyou.utils.ToastAlone;
import com.mimerex.jieyou.weiget.OnAdapterItemClickListener;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;
import com.lzy.okgo.model.HttpParams;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the switch's checked-change listener, but it is attached only after the
 * stored notification status has been shown, so setting the switch from code never writes a new
 * status back.
 */
public class GroupConversationMoreActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private FrameLayout mFlBack;

    private ImageView mIvBack;

    private TextView mTvTitle;

    private View mViewTitleLine;

    private View mViewLine1;

    private View mViewLine2;

    private ConstraintLayout mClGroupChatName;

    private ImageView mIvGroupChatNameEnter;

    private TextView mTvGroupChatName;

    private ConstraintLayout mClMoreGroupChatMember;

    private TextView mTvLookMoreGroupChatMember;

    private View mViewLine3;

    private ConstraintLayout mClMessageDoNotDisturb;

    private Switch mSwMessageDoNotDisturb;

    private Button mBtnClearChatMessage;

    private View mViewLine4;

    private Button mBtnDeleteAndExit;

    private RecyclerView mRvGroupChatMember;

    private GroupMemberAdapter groupMemberAdapter;

    /**
     * Same list instance handed to the adapter in initView; getGroupById clears and refills it in
     * place and item clicks index into it, so replacing it with a new list would leave the adapter
     * drawing the old one.
     */
    private List<GetGroupByIdBean.UserEntityListDTO> mData;

    private View footViewAdd;

    private View footViewDelete;

    /**
     * Group id from the "targetId" extra, used both as the Rong IM conversation id and as the
     * groupId parameter of both server requests; null when the extra is absent.
     */
    private String targetId;

    private String title;

    /**
     * Last group returned with code 1 by getGroupById, null until then; passed as is to the name,
     * add and delete screens, and its name is kept current by the rename event.
     */
    private GetGroupByIdBean getGroupByIdBean;

    /**
     * Full member list from the server, unlike mData which may hold only the first 18 or 19; sent
     * whole to the all-members screen.
     */
    private List<GetGroupByIdBean.UserEntityListDTO> userEntityList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_conversation_more);
        // Views are found first, and initView must run before initListener because it creates the
        // adapter and both footer views that initListener attaches handlers to; loadData runs last
        // so the server reply fills an adapter that is already set up.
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
        mViewLine1 = findViewById(R.id.view_line_1);
        mViewLine2 = findViewById(R.id.view_line_2);
        mClGroupChatName = findViewById(R.id.cl_group_chat_name);
        mIvGroupChatNameEnter = findViewById(R.id.iv_group_chat_name_enter);
        mTvGroupChatName = findViewById(R.id.tv_group_chat_name);
        mClMoreGroupChatMember = findViewById(R.id.cl_more_group_chat_member);
        mTvLookMoreGroupChatMember = findViewById(R.id.tv_look_more_group_chat_member);
        mClMessageDoNotDisturb = findViewById(R.id.cl_message_do_not_disturb);
        mSwMessageDoNotDisturb = findViewById(R.id.sw_message_do_not_disturb);
        mRvGroupChatMember = findViewById(R.id.rv_group_chat_member);
        mViewLine3 = findViewById(R.id.view_line_3);
        mBtnClearChatMessage = findViewById(R.id.btn_clear_chat_message);
        mViewLine4 = findViewById(R.id.view_line_4);
        mBtnDeleteAndExit = findViewById(R.id.btn_delete_and_exit);
        mTvTitle = findViewById(R.id.tv_title);
    }

    private void initView() {
        // Without extras, title and targetId stay null and the status query and server requests
        // below run with a null id.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle e = getIntent().getExtras();
            title = e.getString("title");
            targetId = e.getString("targetId");
        }
        // Five member cells per grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,5);
        mRvGroupChatMember.setLayoutManager(gridLayoutManager);
        groupMemberAdapter = new GroupMemberAdapter(mContext);
        // Footers are inflated without a parent; the add footer is added before the delete footer,
        // which fixes their order after the members.
        footViewAdd = LayoutInflater.from(mContext).inflate(R.layout.layout_add_group_chat_member, null);
        groupMemberAdapter.addFooterView(footViewAdd);
        footViewDelete = LayoutInflater.from(mContext).inflate(R.layout.layout_delete_group_chat_member, null);
        groupMemberAdapter.addFooterView(footViewDelete);
        mData = new ArrayList<>();
        // The adapter keeps this reference, so later in-place changes to mData show up after
        // notifyDataSetChanged.
        groupMemberAdapter.setData(mData);
        mRvGroupChatMember.setAdapter(groupMemberAdapter);

        // Reads the stored notification status once to give the switch its starting position.
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                //这是回调的结果
                mSwMessageDoNotDisturb.setOnCheckedChangeListener(null);
                // Value 1 shows the switch off and any other value shows it on, so checked means
                // do-not-disturb is on; the listener was removed just before so this setChecked
                // does not call onCheckedChanged.
                if (conversationNotificationStatus.getValue() == 1) {
                    mSwMessageDoNotDisturb.setChecked(false);
                } else {
                    mSwMessageDoNotDisturb.setChecked(true);
                }
                // 重新设置该监听
                mSwMessageDoNotDisturb.setOnCheckedChangeListener(GroupConversationMoreActivity.this::onCheckedChanged);
            }
            // On a failed read no listener is ever attached, so moving the switch writes nothing.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //错误回调
            }
        });
    }

    private void initListener() {
        mFlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupMemberAdapter.setOnAdapterItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onAdapterItemClickListener(RecyclerView.ViewHolder viewHolder, View view, int position) {
                Bundle bundle = new Bundle();
                // Looks up the tapped member by adapter position in mData and opens that user's
                // profile by userId.
                bundle.putString("userId", mData.get(position).getUserId());
                gotoActivity(UserInfoActivity.class,bundle);
            }
        });
        mClMoreGroupChatMember.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View view) {
                Bundle bundle = new Bundle();
                // Sends the full member list rather than the trimmed mData, cast to Serializable
                // so it fits in the bundle.
                bundle.putSerializable("userEntityList", (Serializable) userEntityList);
                gotoActivity(AllGroupChatMemberActivity.class,bundle);
            }
        });
        mBtnClearChatMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog(getString(R.string.sure_clear_message), "tips_sure_and_cancel").setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        // Clears this group conversation's message history; the dialog is
                        // dismissed right after the call starts, without waiting for the result.
                        RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                // On success the screen closes; on failure it stays open with a
                                // toast.
                                ToastAlone.showToast(mContext,"清空记录成功");
                                finish();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                ToastAlone.showToast(mContext,"清空记录失败");
                            }
                        });
                        customDialog.dismiss();
                    }
                });
            }
        });
        mBtnDeleteAndExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomDialog(getString(R.string.sure_delete_and_exit_group_chat),"tips_sure_and_cancel").setOnNegativeListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                    }
                }).setOnPositiveListener(new CustomDialog.OnCustomClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        // The dialog closes before the request starts; leaveGroup closes the
                        // screen only if the server accepts.
                        customDialog.dismiss();
                        leaveGroup();
                    }
                });
            }
        });
        footViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passes the cached group, which is null if getGroupById has not yet succeeded.
                bundle.putSerializable("getGroupByIdBean", getGroupByIdBean);
                gotoActivity(AddGroupChatMemberActivity.class,bundle);
            }
        });
        footViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Same cached group as the add footer; this footer is shown only to the group
                // owner.
                bundle.putSerializable("getGroupByIdBean", getGroupByIdBean);
                gotoActivity(DeleteGroupChatMemberActivity.class, bundle);
            }
        });
        mClGroupChatName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The name screen reports a change back through UpdateGroupChatNameEvent.
                bundle.putSerializable("getGroupByIdBean", getGroupByIdBean);
                gotoActivity(SettingGroupNameActivity.class,bundle);
            }
        });
    }

    private void initData() {
    }

    private void loadData() {
        getGroupById();
    }

    /**
     * Asks the server to remove the logged-in user from this group. On code 1 it posts
     * LeaveGroupChatEvent with the group id for other screens and closes; any other code or an
     * error is ignored and the screen stays open.
     */
    private void leaveGroup() {
        HttpParams params = new HttpParams();
        params.put("loginUserId", AppConfig.currentUserId);
        params.put("groupId",targetId);
        ApiLeaveGroup.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            @Override
            public void onAccept(Disposable disposable) {
            }
            @Override
            public void onNext(BaseResponse<String> response) {
                if (response.code == 1) {
                    EventBus.getDefault().post(new LeaveGroupChatEvent(targetId));
                    finish();
                }
            }
            @Override
            public void onError(Throwable t) {
            }
            @Override
            public void onComplete() {
            }
            @Override
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    /**
     * Fetches the group and its members, then fills the grid, the more-members row, the title
     * count and the name. A non-1 code, a null body, an empty member list or an error changes
     * nothing, so earlier content stays.
     */
    private void getGroupById() {
        HttpParams params = new HttpParams();
        params.put("groupId",targetId);
        ApiGetGroupById.create().addParams(params).start(new BaseApi.ApiObserver<GetGroupByIdBean>() {
            @Override
            public void onAccept(Disposable disposable) {
            }
            @Override
            public void onNext(BaseResponse<GetGroupByIdBean> response) {
                if (response.code == 1) {
                    getGroupByIdBean = response.data;
                    if (getGroupByIdBean != null) {
                        userEntityList = getGroupByIdBean.getUserEntityList();
                        if (userEntityList != null && userEntityList.size() > 0) {
                            // Cleared before refilling so a repeated load does not duplicate
                            // members.
                            mData.clear();
                            // 如果我是群主
                            if (getGroupByIdBean.getMasterUserId().equals(AppConfig.currentUserId)) {
                                // 超过18人 显示查看更多群成员
                                if (userEntityList.size() > 18) {
                                    // The owner also sees the delete footer, so owners get 18
                                    // members and others 19: 18 plus two footers and 19 plus one
                                    // footer both make 20 items. For example 25 members as owner
                                    // shows the first 18 and the more row, while 19 members as
                                    // non-owner shows all 19 and hides it.
                                    mData.addAll(userEntityList.subList(0,18));
                                    mClMoreGroupChatMember.setVisibility(View.VISIBLE);
                                } else {
                                    mData.addAll(userEntityList);
                                    mClMoreGroupChatMember.setVisibility(View.GONE);
                                }
                                // Only the owner, whose masterUserId equals the logged-in user's
                                // id, can reach the delete-member screen.
                                footViewDelete.setVisibility(View.VISIBLE);
                            } else {
                                // 超过19人 显示查看更多群成员
                                if (userEntityList.size() > 19) {
                                    mData.addAll(userEntityList.subList(0,19));
                                    mClMoreGroupChatMember.setVisibility(View.VISIBLE);
                                } else {
                                    mData.addAll(userEntityList);
                                    mClMoreGroupChatMember.setVisibility(View.GONE);
                                }
                                footViewDelete.setVisibility(View.GONE);
                            }
                            // One full refresh after mData has been refilled.
                            groupMemberAdapter.notifyDataSetChanged();
                            // The title shows the total member count, not the drawn slice: 25
                            // members give 25 even when only 18 are drawn.
                            mTvTitle.setText(String.format(getString(R.string.group_chat_message),String.valueOf(userEntityList.size())));
                            mTvGroupChatName.setText(getGroupByIdBean.getGroupName());
                        }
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
            public void onSubscribe(Disposable disposable) {
            }
        });
    }

    /**
     * Applies a name changed on the rename screen, ignoring empty names; writing it into
     * getGroupByIdBean keeps the screens opened from here in step with the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateGroupChatNameEvent updateGroupChatNameEvent) {
        String groupChatName = updateGroupChatNameEvent.getGroupChatName();
        if (!TextUtils.isEmpty(groupChatName)) {
            mTvGroupChatName.setText(groupChatName);
            getGroupByIdBean.setGroupName(groupChatName);
        }
    }

    /**
     * Closes this screen when members are added elsewhere, since its member grid is loaded only
     * from onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AddGroupMemberEvent addGroupMemberEvent) {
        finish();
    }


    /**
     * Ignores isChecked: it reads the stored status again and writes its opposite, 1 becoming 0
     * and any other value becoming 1, so the result follows the stored status rather than the
     * switch position.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                //这是回调的结果

                Conversation.ConversationNotificationStatus conversationNotificationStatusNew = null;
                if (conversationNotificationStatus.getValue() == 1) {
                    conversationNotificationStatusNew = Conversation.ConversationNotificationStatus.setValue(0);
                } else {
                    conversationNotificationStatusNew = Conversation.ConversationNotificationStatus.setValue(1);
                }
                RongIM.getInstance().setConversationNotificationStatus(Conversation.ConversationType.GROUP, targetId,conversationNotificationStatusNew, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                        // The toast reports the status returned after the write: 1 means
                        // do-not-disturb was closed and anything else means it was opened,
                        // matching the switch mapping in initView.
                        if (conversationNotificationStatus.getValue() == 1) {
                            ToastAlone.showToast(mContext,getString(R.string.close_message_do_not_disturb));
                        } else {
                            ToastAlone.showToast(mContext,getString(R.string.open_message_do_not_disturb));
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });

            }
            // If the read fails, no new status is written and no toast is shown.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                //错误回调
            }
        });

    }
}
