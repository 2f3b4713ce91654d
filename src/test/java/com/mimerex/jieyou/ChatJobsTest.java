package com.mimerex.jieyou;

import android.view.View;
import android.widget.TextView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationMoreTipsFragment;
import com.mimerex.jieyou.ui.mine.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ReadReceiptMessage;
import io.rong.message.TextMessage;

import static com.mimerex.jieyou.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list with its unread badge, and chatting in private and group conversations. */
@RunWith(AppTestRunner.class)
public class ChatJobsTest {

    /**
     * Conversations listed with names and unread counts; the 消息 tab's badge follows them. A
     * message sent while the user was logged out arrives after the login.
     */
    @Test
    public void conversationsAndUnreadBadge() {
        // Accounts are written straight into the server's store before the app starts. Their ids
        // are random, so tests refer to them only through the returned id.
        String me = newUser("13870000001", "油商甲");
        String wang = newUser("13870000002", "王经理");
        String li = newUser("13870000003", "李司机");
        follows(me, wang);
        follows(wang, me);
        follows(me, li);
        // Li is the group master; newGroup adds the master to the members itself.
        String group = newGroup("成品油交流群", li, me, wang);

        MainActivity main = JobSupport.startApp();
        // Sent while the app is still a guest; it must surface after login, so Wang's row later
        // counts two unread.
        sendFrom(wang, Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("今天92号什么价？"));
        // a guest is sent to log in first
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        // getNextStartedActivity takes the intent off the queue, so the login screen is never run
        // here.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        JobSupport.loginBySms("13870000001");
        // Later receive() calls use RongIM's current user id as the receiver, so the connection
        // must be up first.
        JobSupport.idleUntil("the IM connection", () -> me.equals(io.rong.imkit.RongIM.getInstance().getCurrentUserId()));
        // The rows asserted below show names, so user and group info must be cached before any
        // message arrives.
        JobSupport.idleUntil("friends and groups cached", () -> RongUserInfoManager.getInstance().getUserInfo(li) != null
                && RongUserInfoManager.getInstance().getGroupInfo(group) != null);

        receive(Conversation.ConversationType.PRIVATE, wang, wang, TextMessage.obtain("有货吗"));
        receive(Conversation.ConversationType.GROUP, group, li, TextMessage.obtain("明早装车"));
        View badge = main.findViewById(R.id.rc_unread_view_left);
        TextView count = main.findViewById(R.id.rc_unread_message);
        // Three unread: the text sent before login, "有货吗" and the group's "明早装车".
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", count.getText().toString());

        JobSupport.click(main.findViewById(R.id.ll_message_root));
        // The newest conversation is listed first; Wang's (2) includes the text sent before login.
        assertEquals(Arrays.asList("成品油交流群 (1): 明早装车", "王经理 (2): 有货吗"), conversationRows(main));

        ActivityController<ConversationActivity> chat = tapConversation(main, "王经理");
        // Two rows: the pre-login text and "有货吗". Opening the chat clears Wang's 2, so the badge
        // drops from 3 to 1.
        JobSupport.idleUntil("the chat's connection", () -> messageRows(chat.get()).size() == 2);
        assertEquals("1", count.getText().toString());
        leaveChat(chat);
        assertEquals(Arrays.asList("成品油交流群 (1): 明早装车", "王经理: 有货吗"), conversationRows(main));

        // after leaving a chat the app still receives: the list and the badge follow new messages
        receive(Conversation.ConversationType.PRIVATE, wang, wang, TextMessage.obtain("在吗"));
        // Badge is 2: the group's 1 plus this new text.
        assertEquals("2", count.getText().toString());
        // The new text moves Wang's row back to the top.
        assertEquals(Arrays.asList("王经理 (1): 在吗", "成品油交流群 (1): 明早装车"), conversationRows(main));

        ActivityController<ConversationActivity> groupChat = tapConversation(main, "成品油交流群");
        JobSupport.idleUntil("the group chat", () -> messageRows(groupChat.get()).size() == 1);
        leaveChat(groupChat);
        receive(Conversation.ConversationType.PRIVATE, wang, wang, TextMessage.obtain("回个话"));
        // Reading the group cleared its 1, so the badge is Wang's earlier "在吗" plus "回个话".
        assertEquals("2", count.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        ActivityController<ConversationActivity> again = tapConversation(main, "王经理");
        // Four rows: "今天92号什么价？", "有货吗", "在吗" and "回个话". With every conversation read, the badge
        // hides.
        JobSupport.idleUntil("the private chat", () -> messageRows(again.get()).size() == 4);
        assertEquals(View.GONE, badge.getVisibility());
        leaveChat(again);

        // a group I was added to after logging in: its name is fetched when its first message arrives
        String later = newGroup("新建拼车群", wang, me);
        receive(Conversation.ConversationType.GROUP, later, wang, TextMessage.obtain("拉你进群了"));
        // Polled rather than asserted: the name arrives after the message, and the new row is
        // first because it is newest.
        JobSupport.idleUntil("the new group's name", () -> conversationRows(main).get(0).equals("新建拼车群 (1): 拉你进群了"));
        // Only the new group's message is unread now.
        assertEquals("1", count.getText().toString());
    }

    /** The conversation list after a cold start: MainActivity started while logged in connects and names the conversations. */
    @Test
    public void conversationNamesAfterAColdStart() {
        String me = newUser("13870000041", "油商戊");
        String wu = newUser("13870000042", "吴老板");
        follows(me, wu);
        follows(wu, me);
        // Logging in before startApp means MainActivity itself must connect and name rows, unlike
        // loginAndConnect.
        JobSupport.loginBySms("13870000041");
        MainActivity main = JobSupport.startApp();
        JobSupport.idleUntil("the IM connection", () -> me.equals(io.rong.imkit.RongIM.getInstance().getCurrentUserId()));
        JobSupport.idleUntil("friends cached", () -> RongUserInfoManager.getInstance().getUserInfo(wu) != null);
        receive(Conversation.ConversationType.PRIVATE, wu, wu, TextMessage.obtain("到货了"));
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        assertEquals(Arrays.asList("吴老板 (1): 到货了"), conversationRows(main));
    }

    /**
     * Private chat: a friend's text arrives and is answered with a read receipt; the sent texts show,
     * reach the friend through the IM server, are mirrored to the backend, and turn 已读 on the friend's
     * read receipt.
     */
    @Test
    public void privateChatWithReadReceipts() {
        String me = newUser("13870000011", "油商乙");
        String zhao = newUser("13870000012", "赵老板");
        follows(me, zhao);
        follows(zhao, me);
        MainActivity main = loginAndConnect("13870000011");
        JobSupport.idleUntil("friends cached", () -> RongUserInfoManager.getInstance().getUserInfo(zhao) != null);

        Message incoming = receive(Conversation.ConversationType.PRIVATE, zhao, zhao, TextMessage.obtain("0号柴油还有吗"));
        // Same form as heldFor rows. As Zhao's phone sees it, the target is me, and the time is
        // the one sendFrom set on the incoming text.
        String receipt = "PRIVATE " + me + " RC:ReadNtf {\"lastMessageSendTime\":" + incoming.getSentTime() + "}";
        // The receipt is sent before the chat is ever opened, so it answers the arrival itself.
        JobSupport.idleUntil("the read receipt", () -> heldFor(zhao).contains(receipt));

        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "赵老板");
        assertEquals("赵老板", ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());
        // One row: Zhao's text.
        JobSupport.idleUntil("the conversation", () -> messageRows(chat.get()).size() == 1);

        send(chat.get(), "有，50吨");
        send(chat.get(), "价格私聊");
        assertEquals(Arrays.asList("赵老板: 0号柴油还有吗", "有，50吨 [未读]", "价格私聊 [未读]"), messageRows(chat.get()));
        // The copies to the backend are posted asynchronously, so wait for both before comparing.
        JobSupport.idleUntil("the server's copies", () -> mirrored(me).size() == 2);
        assertEquals(Arrays.asList("user " + zhao + ": 有，50吨", "user " + zhao + ": 价格私聊"), mirrored(me));
        // Zhao has no phone connected, so his queue keeps everything in order: my receipt, then
        // both texts as sent.
        assertEquals(Arrays.asList(receipt, "PRIVATE " + me + " RC:TxtMsg {\"content\":\"有，50吨\"}",
                "PRIVATE " + me + " RC:TxtMsg {\"content\":\"价格私聊\"}"), heldFor(zhao));

        // Zhao read the first one only
        long firstSent = messages(chat.get()).getItem(1).getSentTime();
        receive(Conversation.ConversationType.PRIVATE, zhao, zhao, new ReadReceiptMessage(firstSent));
        List<String> rows = messageRows(chat.get());
        assertEquals("有，50吨 [已读]", rows.get(1));
        assertEquals("价格私聊 [未读]", rows.get(2));
        leaveChat(chat);
        // the app's own row template marks my sent newest message
        assertEquals(Arrays.asList("赵老板: 价格私聊 ✓"), conversationRows(main));
    }

    /** Private chat: a read receipt from another user's chat leaves my texts in this chat unread. */
    @Test
    public void readReceiptOfAnotherChatLeavesThisChatUnread() {
        String me = newUser("13870000051", "油商庚");
        String zhao = newUser("13870000052", "赵老板");
        String qian = newUser("13870000053", "钱经理");
        follows(me, zhao);
        follows(zhao, me);
        MainActivity main = loginAndConnect("13870000051");
        JobSupport.idleUntil("friends cached", () -> RongUserInfoManager.getInstance().getUserInfo(zhao) != null);
        receive(Conversation.ConversationType.PRIVATE, zhao, zhao, TextMessage.obtain("在吗"));
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "赵老板");
        send(chat.get(), "在");
        receive(Conversation.ConversationType.PRIVATE, qian, qian, new ReadReceiptMessage(System.currentTimeMillis()));
        assertEquals("在 [未读]", messageRows(chat.get()).get(1));
    }

    /**
     * Group chat: a member's text shows under the group's name; mine reaches every other member and is
     * mirrored to the group; receipts name the group; the audio call plugin calls the group.
     */
    @Test
    public void groupChat() {
        String me = newUser("13870000021", "油商丙");
        String sun = newUser("13870000022", "孙总");
        String zhou = newUser("13870000023", "周调度");
        follows(me, sun);
        follows(me, zhou);
        String group = newGroup("华南油运群", sun, me, zhou);
        MainActivity main = loginAndConnect("13870000021");
        JobSupport.idleUntil("groups cached", () -> RongUserInfoManager.getInstance().getGroupInfo(group) != null
                && RongUserInfoManager.getInstance().getUserInfo(zhou) != null);

        Message incoming = receive(Conversation.ConversationType.GROUP, group, zhou, TextMessage.obtain("船期确认了"));
        String receipt = "GROUP " + group + " RC:ReadNtf {\"lastMessageSendTime\":" + incoming.getSentTime() + "}";
        // The group receipt is addressed to the group, not to the sender.
        JobSupport.idleUntil("the read receipt", () -> heldFor(zhou).contains(receipt));

        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "华南油运群");
        assertEquals("华南油运群", ((TextView) chat.get().findViewById(R.id.tv_title)).getText().toString());
        JobSupport.idleUntil("the conversation", () -> messageRows(chat.get()).size() == 1);
        send(chat.get(), "收到");
        assertEquals(Arrays.asList("周调度: 船期确认了", "收到 [未读]"), messageRows(chat.get()));
        JobSupport.idleUntil("the server's copy", () -> mirrored(me).size() == 1);
        assertEquals(Arrays.asList("group " + group + ": 收到"), mirrored(me));
        String mine = "GROUP " + group + " RC:TxtMsg {\"content\":\"收到\"}";
        // Sun has no phone connected, so his queue holds Zhou's text, the receipt and my text, in
        // that order.
        assertEquals(Arrays.asList("GROUP " + group + " RC:TxtMsg {\"content\":\"船期确认了\"}", receipt, mine), heldFor(sun));
        // Zhou's queue lacks his own text: a sender is not sent his own message.
        assertEquals(Arrays.asList(receipt, mine), heldFor(zhou));
        // a group chat offers no video call; its audio call calls the group
        assertTrue(plugins(chat.get()).toString(), !plugins(chat.get()).contains("视频通话"));
        JobSupport.click(plugin(chat.get(), "语音通话"));
        // The last request is the one this tap made.
        RongCallKit.CallRequest call = RongCallKit.getCallRequests().get(RongCallKit.getCallRequests().size() - 1);
        assertEquals(Conversation.ConversationType.GROUP, call.conversationType);
        assertEquals(group, call.targetId);
        leaveChat(chat);
    }
    /** From a private chat's … sheet: follow, do-not-disturb, block and unblock. */
    @Test
    public void privateChatFollowDoNotDisturbBlock() {
        String me = newUser("13870000031", "油商丁");
        String qian = newUser("13870000032", "钱站长");
        // Only Qian follows me, so the sheet still offers to follow him.
        follows(qian, me);
        MainActivity main = loginAndConnect("13870000031");
        JobSupport.idleUntil("friends cached", () -> RongUserInfoManager.getInstance().getUserInfo(qian) != null);
        receive(Conversation.ConversationType.PRIVATE, qian, qian, TextMessage.obtain("看到你发的供应了"));
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        ActivityController<ConversationActivity> chat = tapConversation(main, "钱站长");
        // Gives the requests the chat makes on opening time to finish before the sheet reads their
        // state.
        settle();

        View sheet = openMoreSheet(chat.get());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_follow).getVisibility());
        assertEquals("开启消息免打扰", text(sheet, R.id.tv_message_do_not_disturb));
        assertEquals("加入黑名单", text(sheet, R.id.tv_add_black_list));
        JobSupport.click(sheet.findViewById(R.id.tv_follow));
        // The follow is stored on my account; the reopened sheet then hides the item.
        JobSupport.idleUntil("the follow", () -> user(me).following.containsKey(qian));

        sheet = openMoreSheet(chat.get());
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_follow).getVisibility());
        JobSupport.click(sheet.findViewById(R.id.tv_message_do_not_disturb));
        // The toast names the state just switched to.
        assertEquals("开启消息免打扰", ShadowToast.getTextOfLatestToast());
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, notificationStatus(qian));

        sheet = openMoreSheet(chat.get());
        assertEquals("关闭消息免打扰", text(sheet, R.id.tv_message_do_not_disturb));
        JobSupport.click(sheet.findViewById(R.id.tv_add_black_list));
        // A block must reach both the backend's list and the IM client's.
        JobSupport.idleUntil("the block", () -> user(me).blacklist.contains(qian) && blacklisted(qian));
        receive(Conversation.ConversationType.PRIVATE, qian, qian, TextMessage.obtain("怎么不回"));
        // A text sent while blocked never shows.
        assertEquals(Arrays.asList("钱站长: 看到你发的供应了"), messageRows(chat.get()));

        sheet = openMoreSheet(chat.get());
        assertEquals("移出黑名单", text(sheet, R.id.tv_add_black_list));
        JobSupport.click(sheet.findViewById(R.id.tv_add_black_list));
        JobSupport.idleUntil("the unblock", () -> !user(me).blacklist.contains(qian) && !blacklisted(qian));
        receive(Conversation.ConversationType.PRIVATE, qian, qian, TextMessage.obtain("在吗"));
        // After unblocking, new texts show, but "怎么不回" from the blocked period does not come back.
        assertEquals(Arrays.asList("钱站长: 看到你发的供应了", "钱站长: 在吗"), messageRows(chat.get()));
        JobSupport.click(openMoreSheet(chat.get()).findViewById(R.id.tv_message_do_not_disturb));
        // The second tap switches notifications back on.
        assertEquals("关闭消息免打扰", ShadowToast.getTextOfLatestToast());
        assertEquals(Conversation.ConversationNotificationStatus.NOTIFY, notificationStatus(qian));
        leaveChat(chat);
    }

    private static View openMoreSheet(ConversationActivity chat) {
        JobSupport.click(chat.findViewById(R.id.tv_more));
        // Lets the fragment transaction commit so the sheet has a view.
        JobSupport.idle(100);
        for (androidx.fragment.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
            // Only an added fragment is taken, so a sheet no longer attached is not returned.
            if (f instanceof ConversationMoreTipsFragment && f.isAdded()) {
                return f.getView();
            }
        }
        throw new AssertionError("the … sheet did not open");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Conversation.ConversationNotificationStatus notificationStatus(String userId) {
        // A one-element array lets the anonymous callback hand back its result.
        final Conversation.ConversationNotificationStatus[] status = new Conversation.ConversationNotificationStatus[1];
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, userId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus s) {
                        status[0] = s;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        JobSupport.idle(10);
        // Null if the callback failed or did not run within the idle, so a status assertion fails
        // instead of waiting.
        return status[0];
    }

    private static boolean blacklisted(String userId) {
        final RongIMClient.BlacklistStatus[] status = new RongIMClient.BlacklistStatus[1];
        RongIMClient.getInstance().getBlacklistStatus(userId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus s) {
                status[0] = s;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        JobSupport.idle(10);
        // A failed or missing answer reads as not blacklisted.
        return status[0] == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
    }
}
