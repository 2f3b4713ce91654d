/*
 * Stand-in for RongCloud's ReadReceiptMessage: the other side has read everything sent up to
 * lastMessageSendTime.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ReadReceiptMessage extends MessageContent {

    private final long lastMessageSendTime;

    public ReadReceiptMessage(long lastMessageSendTime) {
        this.lastMessageSendTime = lastMessageSendTime;
    }

    public long getLastMessageSendTime() {
        return lastMessageSendTime;
    }
}
