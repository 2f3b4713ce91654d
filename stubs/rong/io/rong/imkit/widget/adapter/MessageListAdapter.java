/*
 * Stand-in for RongCloud IMKit's MessageListAdapter: the conversation screen's message list. Rows
 * are built in code (newView) and filled by bindView; a row's tag is its ViewHolder. Tapping the
 * sender name reports a portrait click, tapping the content a message click (a contact card not
 * handled there goes to the click listener of ContactCardExtensionModule.current()), long taps
 * likewise, all to RongIM's ConversationClickListener.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.contactcard.ContactCardExtensionModule;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class MessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UIMessage> items = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    public void add(UIMessage message) {
        items.add(message);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessage().getMessageId();
    }

    /** Position of the first message sent after sentTime (= number of messages sent up to it). */
    public int getPositionBySendTime(long sentTime) {
        int position = 0;
        while (position < items.size() && items.get(position).getSentTime() <= sentTime) {
            position++;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        ViewHolder holder = new ViewHolder();
        holder.nameView = new TextView(context);
        holder.contentView = new TextView(context);
        holder.sentStatus = new TextView(context);
        row.addView(holder.nameView);
        row.addView(holder.contentView);
        row.addView(holder.sentStatus);
        row.setTag(holder);
        return row;
    }

    protected void bindView(View view, int position, UIMessage data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final Message message = data.getMessage();
        ((LinearLayout) view).setGravity(data.getMessageDirection() == Message.MessageDirection.SEND
                ? Gravity.END : Gravity.START);
        final String senderId = message.getSenderUserId();
        UserInfo cached = RongUserInfoManager.getInstance().getUserInfo(senderId);
        final UserInfo sender = cached != null ? cached : new UserInfo(senderId, null, null);
        holder.nameView.setText(sender.getName() != null ? sender.getName() : senderId);
        holder.contentView.setText(message.getContent() != null ? message.getContent().getSummary() : "");
        holder.sentStatus.setVisibility(View.GONE);
        holder.nameView.setOnClickListener(v -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener != null) {
                listener.onUserPortraitClick(v.getContext(), message.getConversationType(), sender, message.getTargetId());
            }
        });
        holder.nameView.setOnLongClickListener(v -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            return listener != null && listener.onUserPortraitLongClick(v.getContext(), message.getConversationType(),
                    sender, message.getTargetId());
        });
        holder.contentView.setOnClickListener(v -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener != null && listener.onMessageClick(v.getContext(), v, message)) {
                return;
            }
            ContactCardExtensionModule cards = ContactCardExtensionModule.current();
            if (message.getContent() instanceof ContactMessage && cards != null && cards.getContactCardClickListener() != null) {
                cards.getContactCardClickListener().onContactCardClick(v, (ContactMessage) message.getContent());
            }
        });
        holder.contentView.setOnLongClickListener(v -> {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            return listener != null && listener.onMessageLongClick(v.getContext(), v, message);
        });
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView contentView;
        public TextView sentStatus;
    }
}
