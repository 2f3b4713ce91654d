/*
 * Robolectric tests that open UserInfoActivity from a conversation (a message's sender or a
 * received contact card), check which action rows a stranger or a followed user gets, and place
 * voice calls through RongCallKit. Each test creates users with ChatSupport.newUser, can edit
 * their StandInServer records or follow relations before logging in, and then connects with
 * loginAndConnect. Incoming messages are injected with receive, and conversations, rows and
 * plugins are reached through ChatSupport helpers. Checks read the screens, the store records and
 * the lists recorded by RongCallKit.
 */
package com.mimerex.jieyou;

import android.view.View;
import android.widget.TextView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import io.rong.callkit.RongCallKit;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;
import standin.server.StandInServer;

import static com.mimerex.jieyou.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's profile opened from a chat, following from it, and voice calls to a friend. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    /** A stranger's profile from the sender name in a chat: remark, nickname, region, sex, certification; only 加好友 offered. */
    @Test
    public void viewProfileFromChat() {
        // newUser returns the new user's id; the second argument is the nickname shown in lists.
        String me = newUser("13870000101", "油商戊");
        String zhang = newUser("13870000102", "张三丰");
        // Profile fields and my remark for him are written straight into the store before login,
        // so the first profile fetch already sees them.
        synchronized (StandInServer.STORE) {
            user(zhang).sex = "1";
            user(zhang).address = "广东省 广州市";
            user(zhang).enterpriseAuth = "1";
            user(zhang).enterpriseName = "广州石化贸易有限公司";
            user(me).remarks.put(zhang, "张总(石化)");
        }
        MainActivity main = loginAndConnect("13870000101");
        // Delivers a text message into my private conversation with him, as sent by him.
        receive(Conversation.ConversationType.PRIVATE, zhang, zhang, TextMessage.obtain("你好，想要一车柴油"));
        // a stranger's name is fetched for the list when his first message arrives
        JobSupport.idleUntil("the sender's name", () -> RongUserInfoManager.getInstance().getUserInfo(zhang) != null);
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        // The conversation is found in the message list by his nickname.
        ActivityController<ConversationActivity> chat = tapConversation(main, "张三丰");
        JobSupport.idleUntil("the conversation", () -> messageRows(chat.get()).size() == 1);

        // Tapping the sender of row 0 opens that sender's profile.
        tapSender(chat.get(), 0);
        UserInfoActivity profile = JobSupport.follow(chat.get(), UserInfoActivity.class);
        // With a remark set, the main name shows the remark, and the nickname moves to
        // tv_nick_name with a prefix.
        JobSupport.idleUntil("the profile", () -> "张总(石化)".equals(text(profile, R.id.tv_user_name)));
        assertEquals("昵称：张三丰", text(profile, R.id.tv_nick_name));
        assertEquals("广东省 广州市", text(profile, R.id.tv_location));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_sex).getVisibility());
        assertEquals("广州石化贸易有限公司", text(profile, R.id.tv_enterprise_certification_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_enterprise_certification_name).getVisibility());
        // A stranger's profile offers only the add-friend row; message, call and oil-group
        // permission are hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_add_friend_root).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_send_message_root).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_audio_chat_root).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_oil_group_permission_root).getVisibility());
    }

    /**
     * A card chosen from my friends in the input bar's 名片 reaches the friend; a contact card a
     * friend sent opens the carded user's profile.
     */
    @Test
    public void viewProfileFromContactCard() {
        String me = newUser("13870000131", "油商癸");
        String feng = newUser("13870000132", "冯经理");
        String tang = newUser("13870000133", "唐站长");
        String he = newUser("13870000134", "何老板");
        follows(me, feng);
        follows(feng, me);
        follows(me, he);
        MainActivity main = loginAndConnect("13870000131");
        JobSupport.idleUntil("friends cached", () -> RongUserInfoManager.getInstance().getUserInfo(feng) != null);
        // The friend sends me a contact card describing the third user.
        receive(Conversation.ConversationType.PRIVATE, feng, feng, ContactMessage.obtain(tang, "唐站长"));
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "冯经理");
        JobSupport.idleUntil("the conversation", () -> messageRows(chat.get()).size() == 1);

        JobSupport.click(plugin(chat.get(), "名片"));
        ShadowAlertDialog contacts = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<CharSequence> names = Arrays.asList(contacts.getItems());
        assertTrue(names.toString(), names.contains("冯经理") && names.contains("何老板"));
        contacts.clickOnItem(names.indexOf("何老板"));
        // Expected rows in messageRows format: the received card with its sender prefix, then my
        // sent card marked unread.
        List<String> rows = Arrays.asList("冯经理: [名片] 唐站长", "[名片] 何老板 [未读]");
        JobSupport.idleUntil("the card sent", () -> messageRows(chat.get()).equals(rows));
        // Index 1 of what the friend holds is the card just sent, recorded as type, sender, object
        // name RC:CardMsg and JSON with the carded id and name.
        assertEquals("PRIVATE " + me + " RC:CardMsg {\"userId\":\"" + he + "\",\"name\":\"何老板\"}", heldFor(feng).get(1));

        // Tapping the content of the received card opens the carded user's profile, not the
        // sender's.
        tapContent(chat.get(), 0);
        UserInfoActivity profile = JobSupport.follow(chat.get(), UserInfoActivity.class);
        JobSupport.idleUntil("the profile", () -> "唐站长".equals(text(profile, R.id.tv_user_name)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_add_friend_root).getVisibility());
    }

    /** 加好友 on a profile follows the user; the rows switch to the friend's actions and 发消息 opens the chat. */
    @Test
    public void addFriendFromProfile() {
        String me = newUser("13870000111", "油商己");
        String wu = newUser("13870000112", "吴船东");
        MainActivity main = loginAndConnect("13870000111");
        receive(Conversation.ConversationType.PRIVATE, wu, wu, TextMessage.obtain("有船期"));
        JobSupport.idleUntil("the sender's name", () -> RongUserInfoManager.getInstance().getUserInfo(wu) != null);
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "吴船东");
        JobSupport.idleUntil("the conversation", () -> messageRows(chat.get()).size() == 1);
        tapSender(chat.get(), 0);
        UserInfoActivity profile = JobSupport.follow(chat.get(), UserInfoActivity.class);
        JobSupport.idleUntil("the profile", () -> "吴船东".equals(text(profile, R.id.tv_user_name)));
        // With no remark, the name shows the nickname and the separate nickname row is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_nick_name).getVisibility());

        JobSupport.click(profile.findViewById(R.id.rl_add_friend_root));
        // The follow is polled in the store before the profile rows are checked.
        JobSupport.idleUntil("the follow", () -> user(me).following.containsKey(wu));
        JobSupport.idleUntil("the friend's rows", () -> profile.findViewById(R.id.rl_send_message_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.rl_add_friend_root).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_audio_chat_root).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_oil_group_permission_root).getVisibility());
        // The followed user's newFollowers now lists me.
        assertTrue(user(wu).newFollowers.contains(me));

        JobSupport.click(profile.findViewById(R.id.rl_send_message_root));
        // openChat picks up the conversation started by the 发消息 row.
        ActivityController<ConversationActivity> second = openChat();
        assertEquals("吴船东", text(second.get(), R.id.tv_title));
        send(second.get(), "加你了");
        JobSupport.idleUntil("the server's copy", () -> mirrored(me).size() == 1);
        assertEquals("user " + wu + ": 加你了", mirrored(me).get(0));
    }

    /** Voice call to a friend, from the profile's 语音通话 and from the chat's call plugin (no video call offered). */
    @Test
    public void voiceCallFriend() {
        String me = newUser("13870000121", "油商庚");
        String zheng = newUser("13870000122", "郑主任");
        follows(me, zheng);
        follows(zheng, me);
        MainActivity main = loginAndConnect("13870000121");
        JobSupport.idleUntil("friends cached", () -> RongUserInfoManager.getInstance().getUserInfo(zheng) != null);
        receive(Conversation.ConversationType.PRIVATE, zheng, zheng, TextMessage.obtain("方便通话吗"));
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "郑主任");
        JobSupport.idleUntil("the conversation", () -> messageRows(chat.get()).size() == 1);

        // Labels of the conversation's input-bar plugins; voice calling is offered and video is
        // not.
        List<String> plugins = plugins(chat.get());
        assertTrue(plugins.toString(), plugins.contains("语音通话"));
        assertFalse(plugins.toString(), plugins.contains("视频通话"));
        // getCallRequests accumulates, so the count before the first tap fixes the index expected
        // for each call.
        int before = RongCallKit.getCallRequests().size();
        JobSupport.click(plugin(chat.get(), "语音通话"));
        assertCall(before, zheng);

        tapSender(chat.get(), 0);
        UserInfoActivity profile = JobSupport.follow(chat.get(), UserInfoActivity.class);
        JobSupport.idleUntil("the friend's rows", () -> profile.findViewById(R.id.rl_audio_chat_root).getVisibility() == View.VISIBLE);
        JobSupport.click(profile.findViewById(R.id.rl_audio_chat_root));
        // The profile's 语音通话 row adds one more request, right after the plugin's.
        assertCall(before + 1, zheng);
    }

    /**
     * index is the position of the expected call; a size of index + 1 means each tap added exactly
     * one request, an audio call to userId.
     */
    private static void assertCall(int index, String userId) {
        List<RongCallKit.CallRequest> calls = RongCallKit.getCallRequests();
        assertEquals(index + 1, calls.size());
        assertEquals(userId, calls.get(index).targetId);
        assertEquals(RongCallKit.CallMediaType.CALL_MEDIA_TYPE_AUDIO, calls.get(index).mediaType);
    }

    /**
     * Reads a TextView's text; a view of any other type makes the cast fail.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
