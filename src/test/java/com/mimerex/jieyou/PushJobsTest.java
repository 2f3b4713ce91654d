/*
 * Exercises the app's push handling by broadcasting PushNotificationMessage intents to its own
 * package, then checking the shadow NotificationManager and the activities started. Each test
 * creates users on the server, logs one in, and sends arrivals or clicks for private and group
 * conversations with cached, uncached and unknown targets. push idles 100 ms after each broadcast,
 * so work that needs no fetch is done by the next assertion, while fetches are awaited with
 * JobSupport.idleUntil. A Xiaomi click must start SplashActivity, whose intent startedSplash takes
 * and hands to JobSupport.startApp.
 */
package com.mimerex.jieyou;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.SplashActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static com.mimerex.jieyou.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications (CustomPushMessageReceiver): shown with fetched names, and a tap opens the chat. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {

    /** Arrivals: an uncached sender or group is fetched first; every private or group push is shown. */
    @Test
    public void notificationsArrive() {
        // The first user logs in; the other two exist on the server but have never been looked up
        // here.
        newUser("13870000201", "油商辛");
        String chen = newUser("13870000202", "陈经理");
        String he = newUser("13870000203", "何站长");
        loginAndConnect("13870000201");
        String me = io.rong.imkit.RongIM.getInstance().getCurrentUserId();
        String group = newGroup("西南油品群", he, me, chen);
        // Neither chen nor the group is cached yet, so the first pushes take the fetch path.
        assertNull(RongUserInfoManager.getInstance().getUserInfo(chen));
        assertNull(RongUserInfoManager.getInstance().getGroupInfo(group));

        // uncached sender: fetched, then shown under the fetched nickname
        push(PushMessageReceiver.ACTION_MI_MESSAGE_ARRIVED, RongPushClient.ConversationType.PRIVATE, chen, "138****0202", "有货吗");
        // The push carried a masked phone as its name, so seeing the server nickname as the title
        // shows the receiver fetched the user before posting.
        JobSupport.idleUntil("the notification", () -> titles().contains("陈经理"));
        assertEquals("陈经理", RongUserInfoManager.getInstance().getUserInfo(chen).getName());

        // now cached: shown at once
        manager().cancelAll();
        // The list was just cleared, so exactly one notification must appear within push's idle,
        // with no fetch needed.
        push(PushMessageReceiver.ACTION_MI_MESSAGE_ARRIVED, RongPushClient.ConversationType.PRIVATE, chen, "陈经理", "在吗");
        assertEquals(1, notifications().size());
        assertEquals("陈经理", titles().get(0));
        assertEquals("在吗", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // uncached group: shown, and its name fetched for the list
        push(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, RongPushClient.ConversationType.GROUP, group, "西南油品群", "何站长:今晚到货");
        // Asserted without waiting: the group notification is posted at once under the pushed
        // name, while the name fetch completes later.
        assertTrue(titles().contains("西南油品群"));
        JobSupport.idleUntil("the group's name", () -> RongUserInfoManager.getInstance().getGroupInfo(group) != null);
        assertEquals("西南油品群", RongUserInfoManager.getInstance().getGroupInfo(group).getName());

        // a sender the server does not know: still shown, under the name it came with
        push(PushMessageReceiver.ACTION_MI_MESSAGE_ARRIVED, RongPushClient.ConversationType.PRIVATE, "nosuchuser65", "某某", "你好");
        // The unknown id cannot be fetched, yet the notification still appears under the name the
        // push carried.
        JobSupport.idleUntil("the unknown sender's notification", () -> titles().contains("某某"));
    }

    /** Taps: a Xiaomi notification goes through the start screen to the chat; an uncached group is fetched first. */
    @Test
    public void tapOpensChat() {
        newUser("13870000211", "油商壬");
        String lin = newUser("13870000212", "林老板");
        String gao = newUser("13870000213", "高调度");
        loginAndConnect("13870000211");
        String me = io.rong.imkit.RongIM.getInstance().getCurrentUserId();
        String group = newGroup("沥青拼车群", gao, me, lin);

        // A Xiaomi click must start SplashActivity, and startedSplash takes that intent to launch
        // the app through it.
        push(PushMessageReceiver.ACTION_MI_MESSAGE_CLICKED, RongPushClient.ConversationType.PRIVATE, lin, "林老板", "报个价");
        MainActivity main = JobSupport.startApp(startedSplash());
        // the sender is not cached: MainActivity fetches him before opening the chat
        JobSupport.idleUntil("the chat to open", () -> shadowOf(app()).peekNextStartedActivity() != null);
        ActivityController<ConversationActivity> chat = openChat();
        assertEquals("林老板", ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());
        // typeOf reads the conversation type from the chat intent's data Uri.
        assertEquals("private", typeOf(chat));

        push(PushMessageReceiver.ACTION_MI_MESSAGE_CLICKED, RongPushClient.ConversationType.GROUP, group, "沥青拼车群", "高调度:明天发车");
        JobSupport.startApp(startedSplash());
        JobSupport.idleUntil("the group chat to open", () -> shadowOf(app()).peekNextStartedActivity() != null);
        ActivityController<ConversationActivity> groupChat = openChat();
        assertEquals("沥青拼车群", ((TextView) groupChat.get().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("group", typeOf(groupChat));
        // Confirms the first launch returned a MainActivity.
        assertNotNull(main);

        // a notification of the IM's own push (not Xiaomi) opens the chat directly
        push(PushMessageReceiver.ACTION_MESSAGE_CLICKED, RongPushClient.ConversationType.PRIVATE, lin, "林老板", "报个价");
        // The IM's own click action goes straight to the chat, so openChat follows push with no
        // splash step.
        ActivityController<ConversationActivity> direct = openChat();
        assertEquals("林老板", ((TextView) direct.get().findViewById(R.id.tv_title)).getText().toString());

        // a sender the server no longer knows: the start screen opens the app, but no chat
        push(PushMessageReceiver.ACTION_MI_MESSAGE_CLICKED, RongPushClient.ConversationType.PRIVATE, "nosuchuser65", "某某", "你好");
        JobSupport.startApp(startedSplash());
        settle();
        // Once everything settles, no activity has been started after the splash launch, so a
        // failed lookup opens no chat.
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }

    /**
     * Expects the chat Uri to end in the type, such as "private" or "group".
     */
    private static String typeOf(ActivityController<ConversationActivity> chat) {
        return chat.get().getIntent().getData().getLastPathSegment();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void push(String action, RongPushClient.ConversationType type, String targetId, String name, String content) {
        PushNotificationMessage message = new PushNotificationMessage();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setTargetUserName(name);
        message.setPushContent(content);
        // setPackage confines the broadcast to this app; the idle after it lets the receiver run
        // before the caller asserts.
        app().sendBroadcast(new Intent(action).setPackage(app().getPackageName()).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        JobSupport.idle(100);
    }

    private static Intent startedSplash() {
        // getNextStartedActivity removes the intent from the queue, so later peeks see only
        // activities started afterwards.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : notifications()) {
            // String.valueOf turns a missing title into the text "null" instead of throwing, so a
            // lookup by name just fails to match.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }
}
