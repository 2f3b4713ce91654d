/*
 * Stand-in for RongCloud Push's PushNotificationMessage: one push notification (conversation type,
 * target id, display name, text). Serializable, so it can travel as an intent extra.
 */
package io.rong.push.notification;

import java.io.Serializable;

import io.rong.push.RongPushClient;

public class PushNotificationMessage implements Serializable {

    private RongPushClient.ConversationType conversationType;
    private String targetId;
    private String targetUserName;
    private String pushContent;

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(RongPushClient.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }
}
