/*
 * Stand-in for RongCloud Push's PushMessageReceiver: a BroadcastReceiver that hands push
 * notifications to the app's overrides.
 *
 * Intents: action ACTION_MESSAGE_ARRIVED / ACTION_MI_MESSAGE_ARRIVED ("io.rong.push.intent.
 * MESSAGE_ARRIVED" / "...MI_MESSAGE_ARRIVED") or ACTION_MESSAGE_CLICKED / ACTION_MI_MESSAGE_CLICKED
 * ("...MESSAGE_CLICKED" / "...MI_MESSAGE_CLICKED"), extra EXTRA_MESSAGE ("message", a
 * PushNotificationMessage as Serializable) and optionally EXTRA_PUSH_TYPE ("pushType", a PushType
 * name; default XIAOMI for the MI_ actions, else RONG). Other intents are ignored.
 * When onNotificationMessageArrived returns false the notification is shown
 * (RongNotificationInterface.sendNotification); when onNotificationMessageClicked returns false the
 * conversation is opened (RongIM.startConversation).
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_MI_MESSAGE_ARRIVED = "io.rong.push.intent.MI_MESSAGE_ARRIVED";
    public static final String ACTION_MI_MESSAGE_CLICKED = "io.rong.push.intent.MI_MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_PUSH_TYPE = "pushType";

    /** Return true when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Return true when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (action == null || message == null) {
            return;
        }
        boolean mi = action.equals(ACTION_MI_MESSAGE_ARRIVED) || action.equals(ACTION_MI_MESSAGE_CLICKED);
        String typeName = intent.getStringExtra(EXTRA_PUSH_TYPE);
        PushType pushType = typeName != null ? PushType.valueOf(typeName) : mi ? PushType.XIAOMI : PushType.RONG;
        if (action.equals(ACTION_MESSAGE_ARRIVED) || action.equals(ACTION_MI_MESSAGE_ARRIVED)) {
            if (!onNotificationMessageArrived(context, pushType, message)) {
                RongNotificationInterface.sendNotification(context, message, 0);
            }
        } else if (action.equals(ACTION_MESSAGE_CLICKED) || action.equals(ACTION_MI_MESSAGE_CLICKED)) {
            if (!onNotificationMessageClicked(context, pushType, message) && message.getConversationType() != null) {
                RongIM.getInstance().startConversation(context,
                        Conversation.ConversationType.valueOf(message.getConversationType().name()),
                        message.getTargetId(), message.getTargetUserName(), null);
            }
        }
    }
}
