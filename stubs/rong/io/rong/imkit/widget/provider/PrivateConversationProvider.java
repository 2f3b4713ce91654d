/*
 * Stand-in for RongCloud IMKit's PrivateConversationProvider: draws a conversation list row (title,
 * summary of the newest message, unread count, and a read mark shown when the current user's
 * newest message was read). The list uses it for every type that has no registered template.
 * Views are built in code; the row's tag is its ViewHolder.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Message;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        ViewHolder holder = new ViewHolder();
        LinearLayout top = new LinearLayout(context);
        holder.title = new TextView(context);
        top.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.unReadMsgCount = new TextView(context);
        top.addView(holder.unReadMsgCount);
        row.addView(top);
        LinearLayout bottom = new LinearLayout(context);
        holder.readStatus = new TextView(context);
        holder.readStatus.setText("✓ ");
        bottom.addView(holder.readStatus);
        holder.content = new TextView(context);
        bottom.addView(holder.content);
        row.addView(bottom);
        row.setTag(holder);
        return row;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(data.getUIConversationTitle());
        holder.content.setText(data.getConversationContent());
        int unread = data.getUnReadMessageCount();
        holder.unReadMsgCount.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.unReadMsgCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        boolean ownRead = data.getConversationSenderId() != null
                && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())
                && data.getSentStatus() == Message.SentStatus.READ;
        holder.readStatus.setVisibility(ownRead ? View.VISIBLE : View.GONE);
    }

    public static class ViewHolder {
        public TextView title;
        public TextView content;
        public TextView unReadMsgCount;
        public TextView readStatus;
    }
}
