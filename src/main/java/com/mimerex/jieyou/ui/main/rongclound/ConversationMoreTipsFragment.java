/*
 * Bottom-sheet menu for a private chat offering follow, do-not-disturb, blacklist and cancel. The
 * host sets the user id, follow code and blacklist flag before showing it. Each action button
 * calls the matching OnConversationMoreTipListener method, if a listener is set, and then
 * dismisses the sheet. initView runs on every onStart: it hides follow for codes "2" and "3",
 * labels the blacklist button by whether isBlack is "1", and asks RongCloud for the chat's
 * notification status to label the do-not-disturb button.
 */
package com.mimerex.jieyou.ui.main.rongclound;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mimerex.jieyou.R;
import com.mimerex.jieyou.ui.base.BottomDialogFragment;
import com.mimerex.jieyou.ui.main.mine.fragment.UpdateUserIconDialogFragment;
import com.mimerex.jieyou.weiget.listener.onFastDisableClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationMoreTipsFragment extends BottomDialogFragment {

    private TextView mTvAddBlackList;
    private TextView mTvCancel;
    /**
     * Optional; every action button checks for null before calling it and dismisses either way.
     */
    private OnConversationMoreTipListener onAddBlacklistListener;
    private TextView mTvFollow;
    private String userId;
    private TextView mTvMessageDoNotDisturb;
    private String follow;
    private String isBlack;

    public static UpdateUserIconDialogFragment newInstance() {
        return new UpdateUserIconDialogFragment();
    }

    public void setOnAddBlacklistListener(OnConversationMoreTipListener listener) {
        onAddBlacklistListener = listener;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        mTvFollow.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAddBlacklistListener != null) {
                    onAddBlacklistListener.follow();
                }
                dismiss();
            }
        });
        mTvMessageDoNotDisturb.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAddBlacklistListener != null) {
                    onAddBlacklistListener.messageDoNotDisturb();
                }
                dismiss();
            }
        });
        mTvAddBlackList.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                if (onAddBlacklistListener != null) {
                    onAddBlacklistListener.addBlacklist();
                }
                dismiss();
            }
        });
        mTvCancel.setOnClickListener(new onFastDisableClickListener() {
            @Override
            protected void onUserClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void initView() {
        // The label arrives through an async callback; a value of 1 shows the open text, matching
        // the host toggle, which sets 1 to 0 and then toasts the open text.
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, userId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                if (conversationNotificationStatus.getValue() == 1) {
                    mTvMessageDoNotDisturb.setText(getString(R.string.open_message_do_not_disturb));
                } else {
                    mTvMessageDoNotDisturb.setText(getString(R.string.close_message_do_not_disturb));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        // A null or empty follow code keeps the follow option visible.
        if (!TextUtils.isEmpty(follow)) {
            if (follow.equals("2") || follow.equals("3")) {
                mTvFollow.setVisibility(View.GONE);
            } else {
                mTvFollow.setVisibility(View.VISIBLE);
            }
        } else {
            mTvFollow.setVisibility(View.VISIBLE);
        }
        // Any value other than "1", including null or empty, offers adding to the blacklist.
        if (!TextUtils.isEmpty(isBlack)) {
            if (isBlack.equals("1")) {
                mTvAddBlackList.setText(getString(R.string.remove_black_list));
            } else {
                mTvAddBlackList.setText(getString(R.string.add_blacklist));
            }
        } else {
            mTvAddBlackList.setText(getString(R.string.add_blacklist));
        }
    }

    public interface OnConversationMoreTipListener {
        void addBlacklist();

        void follow();

        void messageDoNotDisturb();
    }

    @Override
    protected void findView() {
        mTvAddBlackList = (TextView) mRootView.findViewById(R.id.tv_add_black_list);
        mTvCancel = (TextView) mRootView.findViewById(R.id.tv_cancel);
        mTvFollow = (TextView) mRootView.findViewById(R.id.tv_follow);
        mTvMessageDoNotDisturb = (TextView) mRootView.findViewById(R.id.tv_message_do_not_disturb);
    }

    /**
     * The three setters must be called before show, because initView reads their values when the
     * dialog starts.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_blacklist_tips;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setIsBlack(String isBlack) {
        this.isBlack = isBlack;
    }

    /**
     * Calling initView here means a reused instance shows the user id, follow code and blacklist
     * flag set just before each show.
     */
    @Override
    public void onStart() {
        super.onStart();
        initView();
    }
}
