/*
 * Stand-in for RongCloud IMLib's Conversation: a snapshot of one conversation of the local store,
 * with the conversation types and the notification (do-not-disturb) status.
 */
package io.rong.imlib.model;

public class Conversation {

    private final ConversationType conversationType;
    private final String targetId;
    private final int unreadMessageCount;
    private final Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId, int unreadMessageCount, Message latestMessage) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.unreadMessageCount = unreadMessageCount;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** The newest stored message, or null when the history was cleared. */
    public Message getLatestMessage() {
        return latestMessage;
    }

    /**
     * Only five conversation types here; the RongCloud SDK also has others, such as CHATROOM,
     * DISCUSSION and CUSTOMER_SERVICE.
     */
    public enum ConversationType {
        PRIVATE("private"), GROUP("group"), SYSTEM("system"), PUBLIC_SERVICE("public_service"),
        APP_PUBLIC_SERVICE("app_public_service");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** Lower-case name, as used in the rong:// Uris ("private", "group", ...). */
        public String getName() {
            return name;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB(0), NOTIFY(1);

        private final int value;

        ConversationNotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** 0 gives DO_NOT_DISTURB, anything else NOTIFY. */
        public static ConversationNotificationStatus setValue(int value) {
            return value == 0 ? DO_NOT_DISTURB : NOTIFY;
        }
    }
}
