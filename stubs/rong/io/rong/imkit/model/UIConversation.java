/*
 * Stand-in for RongCloud IMKit's UIConversation: one row of the conversation list (a stored
 * Conversation with its display title).
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class UIConversation {

    private final Conversation conversation;
    private final String title;

    private UIConversation(Conversation conversation, String title) {
        this.conversation = conversation;
        this.title = title;
    }

    public static UIConversation obtain(Conversation conversation, String title) {
        return new UIConversation(conversation, title);
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public String getUIConversationTitle() {
        return title;
    }

    /** Summary of the newest message, "" when there is none. */
    public String getConversationContent() {
        Message latest = conversation.getLatestMessage();
        return latest == null || latest.getContent() == null ? "" : latest.getContent().getSummary();
    }

    /** Sender of the newest message, or null when there is none. */
    public String getConversationSenderId() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? null : latest.getSenderUserId();
    }

    /** Sent status of the newest message, or null when there is none. */
    public Message.SentStatus getSentStatus() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? null : latest.getSentStatus();
    }

    public int getUnReadMessageCount() {
        return conversation.getUnreadMessageCount();
    }
}
