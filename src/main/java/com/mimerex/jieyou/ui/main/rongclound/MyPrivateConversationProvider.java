/*
 * Adjusts the private-chat row in the conversation list so the read-status marker follows the send
 * state of the latest message, but only when the current user sent that message. Rows whose last
 * message came from someone else, or whose status is null, keep what the parent's bind set.
 */
package com.mimerex.jieyou.ui.main.rongclound;

import android.view.View;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.Message;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class MyPrivateConversationProvider extends PrivateConversationProvider {

    @Override
    public void bindView(View v, int position, UIConversation data) {
        super.bindView(v, position, data);
        // The holder is fetched before the checks but used only inside them, so a null tag matters
        // only for rows whose last message is the current user's.
        PrivateConversationProvider.ViewHolder holder = (PrivateConversationProvider.ViewHolder) v.getTag();
        if (data != null && data.getConversationSenderId() != null && data.getConversationSenderId()
                .equals(RongIM.getInstance().getCurrentUserId())) {
            if (data.getSentStatus() != null) {
                // FAILED and SENDING hide the marker, SENT and READ both show it, and any other
                // status leaves it as the parent bound it.
                if (data.getSentStatus() == Message.SentStatus.FAILED
                        || data.getSentStatus() == Message.SentStatus.SENDING) {
                    holder.readStatus.setVisibility(View.GONE);
                } else if (data.getSentStatus() == Message.SentStatus.SENT) {
                    holder.readStatus.setVisibility(View.VISIBLE);
                } else if (data.getSentStatus() == Message.SentStatus.READ) {
                    holder.readStatus.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
