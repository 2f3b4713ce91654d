/*
 * Drives the app from a cold start against the test server, as a user would. Each test starts the
 * app and logs in by SMS, sets up server data, then starts again and checks what MainActivity
 * shows or opens. The first test checks the supply list built from created posts; the second
 * follows a push-notification click through SplashActivity and MainActivity to the conversation
 * screen. The texts helper flattens a view tree to its strings, so list contents can be checked
 * without knowing the row layout.
 */
package com.mimerex.jieyou;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.SplashActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import static com.mimerex.jieyou.JobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void startShowsSupplyPostsTheServerHolds() {
        // The posts are created after login and before the second start, so the fresh MainActivity
        // must fetch them from the server.
        JobSupport.startApp();
        JobSupport.loginBySms("13810000091");
        AccountSupport.createPost(1, "启动测试0号柴油", "440300", "");
        AccountSupport.createPost(1, "启动测试92号汽油", "110100", "");
        AccountSupport.createPost(2, "启动测试求购燃料油", "", "310100");

        MainActivity main = JobSupport.startApp();
        assertTrue(main.findViewById(R.id.ll_supply_and_demand_root).isSelected());
        RecyclerView list = main.findViewById(R.id.rv_supply);
        // Rows arrive asynchronously; once the last-created post is shown, the load has reached
        // the list.
        idleUntil("the supply posts", () -> texts(list).contains("启动测试92号汽油"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("启动测试0号柴油"));
        assertFalse("demand posts are not in the supply list", shown.contains("启动测试求购燃料油"));
        // The 92 post was created after the 0 post, so newest-first order gives it the smaller
        // index.
        assertTrue("newest first", shown.indexOf("启动测试92号汽油") < shown.indexOf("启动测试0号柴油"));
        assertTrue(shown.contains("用户0091"));
    }

    @Test
    public void pushClickOpensTheConversation() {
        // The sender logs in on another device; its returned id becomes the push target and must
        // come back as the conversation's targetId.
        String senderId = AccountSupport.otherDeviceLogin("13810000092");
        JobSupport.startApp();
        JobSupport.loginBySms("13810000093");

        PushNotificationMessage message = new PushNotificationMessage();
        message.setTargetId(senderId);
        message.setConversationType(RongPushClient.ConversationType.PRIVATE);
        message.setTargetUserName("用户0092");
        message.setPushContent("还有货吗");
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package limits the broadcast to this app's receivers.
        Intent click = new Intent(PushMessageReceiver.ACTION_MI_MESSAGE_CLICKED)
                .setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        app.sendBroadcast(click);
        JobSupport.idle(100);
        // getNextStartedActivity removes the intent from the shadow's queue, so the later check on
        // main sees only what main itself starts.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertNotNull("the click opens the app", splash);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        // Starting from the splash intent carries the push extras on to MainActivity, which the
        // test expects to open the chat.
        MainActivity main = JobSupport.startApp(splash);
        idleUntil("the conversation", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        Uri uri = chat.getData();
        assertEquals("rong", uri.getScheme());
        assertEquals("/conversation/private", uri.getPath());
        assertEquals(senderId, uri.getQueryParameter("targetId"));
        assertEquals("用户0092", uri.getQueryParameter("title"));
        // Resolving through the manifest's intent filters shows that the rong URI reaches
        // ConversationActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(chat, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("用户0092", ((TextView) conversation.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Collects every TextView's text depth-first; a RecyclerView's children are only its attached
     * rows, so off-screen posts are not returned.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
