/*
 * Robolectric tests that drive the app's group-chat screens end to end. Each test starts the app,
 * sets up users and friendships with FriendSupport, and often creates groups directly through
 * ApiCreateGroup before walking the UI from the main screen to the list of groups, the
 * conversation and the group info screen. Results are checked in two places: the server-side
 * store, always read while holding the STORE monitor, and RongIMClient queries whose callbacks are
 * turned into plain return values by polling a flag with JobSupport.idleUntil.
 * AppConfig.currentUserId is shared state, so whoever is logged in when createGroupAsApp runs
 * becomes the group's owner.
 */
package com.mimerex.jieyou;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.api.request.ApiCreateGroup;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.config.AppConfig;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.model.apibean.CreateGroupBean;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.message.activity.AddGroupChatMemberActivity;
import com.mimerex.jieyou.ui.main.message.activity.DeleteGroupChatMemberActivity;
import com.mimerex.jieyou.ui.main.message.activity.GroupChatListActivity;
import com.mimerex.jieyou.ui.main.message.activity.GroupConversationMoreActivity;
import com.mimerex.jieyou.ui.main.message.activity.SettingGroupNameActivity;
import com.mimerex.jieyou.ui.main.message.activity.StartGroupChatActivity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;
import com.mimerex.jieyou.utils.PathMangerUtils;
import com.mimerex.jieyou.utils.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppTestRunner runs every test here, so activities, popups and toasts are the Robolectric ones
 * that shadowOf and ShadowToast can inspect.
 */
@RunWith(AppTestRunner.class)
public class GroupJobsTest {

    /**
     * Holds the STORE monitor for the lookup. The monitor is reentrant, so this can also be called
     * from inside the synchronized blocks further down.
     */
    private static Store.Group group(String groupId) {
        synchronized (StandInServer.STORE) {
            return StandInServer.STORE.groups.get(groupId);
        }
    }

    /**
     * Copies the member list under the lock, so callers get a snapshot that later server changes
     * cannot alter. The copy keeps the store's order, which addGroupMembers and removeGroupMembers
     * depend on. It throws if the group id is unknown.
     */
    private static List<String> members(String groupId) {
        synchronized (StandInServer.STORE) {
            return new ArrayList<>(group(groupId).members);
        }
    }

    /** A group of the logged-in user and the others, created with ApiCreateGroup as StartGroupChatActivity sends it. */
    private static String createGroupAsApp(String name, String... others) {
        // The logged-in user goes first in the member list, followed by the others in the order
        // given.
        List<String> uids = new ArrayList<>();
        uids.add(AppConfig.currentUserId);
        uids.addAll(Arrays.asList(others));
        HttpParams params = new HttpParams();
        params.put("masterUserId", AppConfig.currentUserId, new boolean[0]);
        // ArrayList.toString gives "[a, b]", and removing the brackets leaves a comma-and-space
        // list; for example, ids u1 and u2 are sent as "u1, u2".
        params.put("userIds", uids.toString().replace("[", "").replace("]", ""), new boolean[0]);
        params.put("groupName", name, new boolean[0]);
        // null means the request is still pending and "" means it failed. The wait below ends in
        // either case, and the assertion then turns a failure into a test failure.
        final String[] id = {null};
        ApiCreateGroup.create().addParams(params).start(new BaseApi.ApiObserver<CreateGroupBean>() {
            @Override
            public void onAccept(Disposable disposable) {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResponse<CreateGroupBean> response) {
                // Only code 1 counts as success; any other code is recorded as a failure.
                id[0] = response.code == 1 ? response.data.getId() : "";
            }

            @Override
            public void onError(Throwable e) {
                id[0] = "";
            }

            @Override
            public void onComplete() {
            }
        });
        // The API call completes asynchronously, so the looper is idled until one of the callbacks
        // has stored a value.
        JobSupport.idleUntil("the group " + name, () -> id[0] != null);
        assertFalse(id[0].isEmpty());
        return id[0];
    }

    /** 消息 tab → "+" → 发起群聊. */
    private static StartGroupChatActivity openStartGroupChat(MainActivity main) {
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        JobSupport.click(main.findViewById(R.id.iv_add_friend));
        // The "+" button opens a PopupWindow rather than an activity, so the popup is found as the
        // latest one shown on the shadowed application.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        JobSupport.click(popup.getContentView().findViewById(R.id.tv_start_group_chat));
        return JobSupport.follow(main, StartGroupChatActivity.class);
    }

    /** 发起群聊 → 选择一个群 → the list of my groups, loaded. */
    private static GroupChatListActivity openMyGroups(MainActivity main, int count) {
        StartGroupChatActivity start = openStartGroupChat(main);
        JobSupport.click(start.findViewById(R.id.cl_choose_a_group_chat_root));
        GroupChatListActivity groups = JobSupport.follow(start, GroupChatListActivity.class);
        RecyclerView list = groups.findViewById(R.id.rv_group_chat);
        // The list fills in asynchronously after the server replies, so waiting for the exact
        // expected count is the sign that it has loaded.
        JobSupport.idleUntil("my groups", () -> list.getAdapter().getItemCount() == count);
        return groups;
    }

    /** The conversation screen the app asked RongIM to open from {@code from}, as the system resolves it. */
    private static ConversationActivity openConversation(Activity from, String targetId) {
        // getNextStartedActivity removes the intent from the shadow's queue. A later call on the
        // same activity therefore sees only activities started after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no conversation started", next);
        // RongIM starts the chat with an implicit intent that carries a data URI. Resolving it
        // through the package manager shows that the manifest sends it to ConversationActivity.
        ResolveInfo target = from.getPackageManager().resolveActivity(next, 0);
        assertNotNull("nothing handles " + next.getData(), target);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        assertEquals(targetId, next.getData().getQueryParameter("targetId"));
        // The activity is built with the resolved intent itself, so it reads the same URI and
        // targetId that the app produced.
        return Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
    }

    /** My groups → row → group chat → "…" → group info, loaded. */
    private static GroupConversationMoreActivity openGroupInfo(MainActivity main, int groups, int row, String groupId) {
        // The arguments are the expected number of groups, the row to tap, and the group id the
        // chat must open for.
        GroupChatListActivity list = openMyGroups(main, groups);
        JobSupport.click(FriendSupport.row(list.findViewById(R.id.rv_group_chat), row));
        ConversationActivity chat = openConversation(list, groupId);
        JobSupport.click(chat.findViewById(R.id.tv_more));
        GroupConversationMoreActivity info = JobSupport.follow(chat, GroupConversationMoreActivity.class);
        TextView name = info.findViewById(R.id.tv_group_chat_name);
        // A non-empty group name is the sign that the info screen has finished loading from the
        // server.
        JobSupport.idleUntil("the group info", () -> name.getText().length() > 0);
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the tv_user_name label of a laid-out row; friend lists and member grids both use this
     * id.
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) FriendSupport.row(list, position).findViewById(R.id.tv_user_name)).getText().toString();
    }

    /** Start a group chat with two chosen friends; its avatar is composed and uploaded. */
    @Test
    public void startGroupChat() {
        MainActivity main = JobSupport.startApp();
        // Passing 1, 2, 3 makes me follow all three users, who already follow me, so each one is a
        // mutual friend. ids[0] is me.
        String[] ids = FriendSupport.users(new String[]{"13880000061", "13880000062", "13880000063", "13880000064"}, 1, 2, 3);
        // my own nickname, which names the group, is stored when 我的 loads my profile
        JobSupport.click(main.findViewById(R.id.ll_mine_root));
        // The later check on the group name depends on this nickname having been stored first.
        JobSupport.idleUntil("my profile", () -> "用户0061".equals(UserInfoUtils.getNickName()));

        StartGroupChatActivity start = openStartGroupChat(main);
        RecyclerView friends = start.findViewById(R.id.rv_my_friend);
        JobSupport.idleUntil("my friends", () -> friends.getAdapter().getItemCount() == 3);
        // latest friend first: 0064, 0063, 0062; choose 0064 and 0062
        assertEquals("用户0064", rowName(friends, 0));
        // nobody chosen: complete does nothing
        JobSupport.click(start.findViewById(R.id.btn_complete));
        // Gives the screen time to react, so the check below shows that nothing started and the
        // screen did not finish.
        JobSupport.idle(300);
        assertFalse(start.isFinishing());
        // Row 0 is user 0064 (ids[3]) and row 2 is user 0062 (ids[1]), so the group should hold
        // ids[0], ids[3] and ids[1].
        JobSupport.click(FriendSupport.row(friends, 0));
        JobSupport.click(FriendSupport.row(friends, 2));
        // The complete button is marked selected only once at least one friend is picked.
        assertTrue(start.findViewById(R.id.btn_complete).isSelected());
        JobSupport.click(start.findViewById(R.id.btn_complete));

        // The start screen finishes once the group chat opens, so this waits until creation has
        // completed.
        JobSupport.idleUntil("the group chat opened", start::isFinishing);
        String groupId;
        synchronized (StandInServer.STORE) {
            Store.Group created = null;
            // The group is found by its owner, because only this test's first user creates a group
            // here. If several matched, the last one iterated would be kept.
            for (Store.Group g : StandInServer.STORE.groups.values()) {
                if (g.masterUserId.equals(ids[0])) created = g;
            }
            assertNotNull(created);
            groupId = created.id;
            assertEquals(Arrays.asList(ids[0], ids[3], ids[1]).size(), created.members.size());
            assertTrue(created.members.containsAll(Arrays.asList(ids[0], ids[3], ids[1])));
            // Only the prefix is checked, since the order of the second member's nickname in the
            // composed name is not fixed.
            assertTrue(created.groupName, created.groupName.startsWith("用户0061、用户00"));
            Store.OssObject head = StandInServer.STORE.objects.get(PathMangerUtils.getGroupChatKey(groupId));
            assertNotNull("group avatar uploaded", head);
            // The group avatar must have been uploaded under the key that PathMangerUtils derives
            // from the group id. Its first two bytes are compared with fixed header bytes.
            assertEquals((byte) 0x89, head.data[0]);
            assertEquals('P', head.data[1]);
        }
        // openConversation takes the chat intent started by the finishing start screen and checks
        // that it targets the new group.
        ConversationActivity chat = openConversation(start, groupId);
        assertEquals(group(groupId).groupName, text(chat, R.id.tv_title));
    }

    /** Open one of my group chats from the list of my groups. */
    @Test
    public void openMyGroupChat() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000071", "13880000072", "13880000073"}, 1, 2);
        // Both groups are created while the first user is logged in, so that user owns both of
        // them.
        String first = createGroupAsApp("一号群", ids[1]);
        String second = createGroupAsApp("二号群", ids[2]);

        GroupChatListActivity groups = openMyGroups(main, 2);
        RecyclerView list = groups.findViewById(R.id.rv_group_chat);
        // Row 0 shows the first group created and row 1 the second, which is the one tapped below.
        TextView firstName = FriendSupport.row(list, 0).findViewById(R.id.tv_group_chat_name);
        assertEquals("一号群", firstName.getText().toString());
        JobSupport.click(FriendSupport.row(list, 1));
        ConversationActivity chat = openConversation(groups, second);
        assertEquals("二号群", text(chat, R.id.tv_title));
        assertFalse(first.equals(second));
    }

    /** Group info shows the name and the member grid; the owner gets add and remove tiles, a member only add. */
    @Test
    public void viewGroupInfoAndMembers() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000081", "13880000082", "13880000083"}, 1, 2);
        // The group has three members: me as owner plus two friends.
        String groupId = createGroupAsApp("油友群", ids[1], ids[2]);

        GroupConversationMoreActivity info = openGroupInfo(main, 1, 0, groupId);
        assertEquals("油友群", text(info, R.id.tv_group_chat_name));
        // The title includes the member count, here 3.
        assertEquals("聊天信息(3)", text(info, R.id.tv_title));
        RecyclerView grid = info.findViewById(R.id.rv_group_chat_member);
        // Five grid items: three members, then an add tile at index 3 and a remove tile at index
        // 4.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("用户0081", rowName(grid, 0));
        assertEquals("用户0083", rowName(grid, 2));
        assertEquals(android.view.View.VISIBLE, FriendSupport.row(grid, 4).getVisibility());
        // The extra-members entry stays hidden while every member fits in the grid.
        assertEquals(android.view.View.GONE, info.findViewById(R.id.cl_more_group_chat_member).getVisibility());

        // Tapping member row 1 (user 0082) opens that user's profile, which then loads the
        // nickname.
        JobSupport.click(FriendSupport.row(grid, 1));
        UserInfoActivity profile = JobSupport.follow(info, UserInfoActivity.class);
        TextView name = profile.findViewById(R.id.tv_user_name);
        JobSupport.idleUntil("the member's profile", () -> name.getText().toString().equals("用户0082"));

        // a member who is not the owner gets no remove tile
        JobSupport.loginBySms("13880000082");
        GroupConversationMoreActivity memberView = openGroupInfo(main, 1, 0, groupId);
        RecyclerView memberGrid = memberView.findViewById(R.id.rv_group_chat_member);
        // The member still has the remove tile as item 4, but it is hidden.
        assertEquals(android.view.View.GONE, FriendSupport.row(memberGrid, 4).getVisibility());
    }

    /** The owner renames the group; info screen and chat title follow. */
    @Test
    public void renameGroup() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000091", "13880000092"}, 1);
        String groupId = createGroupAsApp("旧群名", ids[1]);

        GroupChatListActivity list = openMyGroups(main, 1);
        JobSupport.click(FriendSupport.row(list.findViewById(R.id.rv_group_chat), 0));
        ConversationActivity chat = openConversation(list, groupId);
        JobSupport.click(chat.findViewById(R.id.tv_more));
        GroupConversationMoreActivity info = JobSupport.follow(chat, GroupConversationMoreActivity.class);
        // Waits for the actual old name rather than any text, so the refused-rename check below
        // starts from a loaded screen.
        JobSupport.idleUntil("the group info", () -> text(info, R.id.tv_group_chat_name).equals("旧群名"));

        JobSupport.click(info.findViewById(R.id.cl_group_chat_name));
        SettingGroupNameActivity rename = JobSupport.follow(info, SettingGroupNameActivity.class);
        // an empty name is refused: the screen stays and the name is kept
        JobSupport.click(rename.findViewById(R.id.btn_complete));
        // Gives any request time to run, so the unchanged store below shows that nothing was sent.
        JobSupport.idle(500);
        assertFalse(rename.isFinishing());
        // group() returns the shared store object, so its fields are read while holding the
        // monitor.
        synchronized (StandInServer.STORE) {
            assertEquals("旧群名", group(groupId).groupName);
        }
        JobSupport.type(rename, R.id.et_input_remark, "新群名");
        JobSupport.click(rename.findViewById(R.id.btn_complete));
        JobSupport.idleUntil("renamed", rename::isFinishing);
        synchronized (StandInServer.STORE) {
            assertEquals("新群名", group(groupId).groupName);
        }
        // The info screen and the still-open chat both pick up the new name without being
        // reopened.
        assertEquals("新群名", text(info, R.id.tv_group_chat_name));
        assertEquals("新群名", text(chat, R.id.tv_title));
    }

    /** Add friends not yet in the group. */
    @Test
    public void addGroupMembers() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000101", "13880000102", "13880000103", "13880000104"}, 1, 2, 3);
        // Only ids[1] joins, so the grid holds two members with the add tile at index 2.
        String groupId = createGroupAsApp("加人群", ids[1]);

        GroupConversationMoreActivity info = openGroupInfo(main, 1, 0, groupId);
        RecyclerView grid = info.findViewById(R.id.rv_group_chat_member);
        JobSupport.click(FriendSupport.row(grid, 2));
        AddGroupChatMemberActivity add = JobSupport.follow(info, AddGroupChatMemberActivity.class);
        RecyclerView friends = add.findViewById(R.id.rv_my_friend);
        // Of the three friends, only the two outside the group are offered, newest first: 0104
        // (ids[3]) and 0103 (ids[2]).
        JobSupport.idleUntil("friends not in the group", () -> friends.getAdapter().getItemCount() == 2);
        assertEquals("用户0104", rowName(friends, 0));
        assertEquals("用户0103", rowName(friends, 1));
        JobSupport.click(FriendSupport.row(friends, 0));
        JobSupport.click(FriendSupport.row(friends, 1));
        JobSupport.click(add.findViewById(R.id.btn_complete));
        JobSupport.idleUntil("members added", add::isFinishing);
        // Existing members keep their leading positions and the added ones follow; the order among
        // the added ones is not checked.
        assertEquals(Arrays.asList(ids[0], ids[1]), members(groupId).subList(0, 2));
        assertTrue(members(groupId).containsAll(Arrays.asList(ids[2], ids[3])));
        assertEquals(4, members(groupId).size());
        // After the members are added, the info screen finishes as well.
        assertTrue("group info closes", info.isFinishing());
    }

    /** The owner removes a member. */
    @Test
    public void removeGroupMembers() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000111", "13880000112", "13880000113"}, 1, 2);
        String groupId = createGroupAsApp("减人群", ids[1], ids[2]);

        GroupConversationMoreActivity info = openGroupInfo(main, 1, 0, groupId);
        RecyclerView grid = info.findViewById(R.id.rv_group_chat_member);
        // With three members, index 4 is the owner's remove tile.
        JobSupport.click(FriendSupport.row(grid, 4));
        DeleteGroupChatMemberActivity remove = JobSupport.follow(info, DeleteGroupChatMemberActivity.class);
        RecyclerView list = remove.findViewById(R.id.rv_my_friend);
        // Row 1 is user 0112; the row above it is taken to be the owner.
        assertEquals("用户0112", rowName(list, 1));
        // Complete stays unselected until a member is chosen.
        assertFalse(remove.findViewById(R.id.btn_complete).isSelected());
        JobSupport.click(FriendSupport.row(list, 1));
        JobSupport.click(remove.findViewById(R.id.btn_complete));
        JobSupport.idleUntil("member removed", remove::isFinishing);
        // The exact list shows that the removed member is gone and that the others keep their
        // order.
        assertEquals(Arrays.asList(ids[0], ids[2]), members(groupId));
        assertTrue("group info closes", info.isFinishing());
    }

    /** A member leaves the group; the chat closes and the conversation leaves the list. */
    @Test
    public void leaveGroup() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000121", "13880000122", "13880000123"}, 1, 2);
        // ids[1] logs in and creates the group, so ids[1] owns it and my user (ids[0]) is only a
        // member.
        JobSupport.loginBySms("13880000122");
        String groupId = createGroupAsApp("退出群", ids[0], ids[2]);
        JobSupport.loginBySms("13880000121");
        // Receiving a message creates the local group conversation that leaving is expected to
        // remove.
        receiveGroupText(ids[0], groupId, ids[1], "欢迎");
        assertTrue(hasConversation(groupId));

        GroupChatListActivity list = openMyGroups(main, 1);
        JobSupport.click(FriendSupport.row(list.findViewById(R.id.rv_group_chat), 0));
        ConversationActivity chat = openConversation(list, groupId);
        JobSupport.click(chat.findViewById(R.id.tv_more));
        GroupConversationMoreActivity info = JobSupport.follow(chat, GroupConversationMoreActivity.class);
        JobSupport.idleUntil("the group info", () -> text(info, R.id.tv_group_chat_name).equals("退出群"));

        JobSupport.click(info.findViewById(R.id.btn_delete_and_exit));
        // The leave button asks for confirmation first, and the group is left only after the
        // dialog's positive button is tapped.
        FriendSupport.confirm(info, "tips_sure_and_cancel");
        JobSupport.idleUntil("left the group", info::isFinishing);
        // ids[0] is removed and the remaining members keep their order.
        assertEquals(Arrays.asList(ids[1], ids[2]), members(groupId));
        assertTrue("the chat closes", chat.isFinishing());
        // The conversation is removed after the screens close, so the test idles briefly before
        // querying.
        JobSupport.idle(100);
        assertFalse("the conversation is removed", hasConversation(groupId));
    }

    /** Group do-not-disturb on, then clear the chat history. */
    @Test
    public void groupDoNotDisturbAndClearHistory() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000131", "13880000132"}, 1);
        String groupId = createGroupAsApp("免打扰群", ids[1]);
        // Two received messages give the clear-history step something to delete.
        receiveGroupText(ids[0], groupId, ids[1], "第一条");
        receiveGroupText(ids[0], groupId, ids[1], "第二条");

        GroupConversationMoreActivity info = openGroupInfo(main, 1, 0, groupId);
        Switch dnd = info.findViewById(R.id.sw_message_do_not_disturb);
        assertFalse(dnd.isChecked());
        JobSupport.click(dnd);
        // The toast confirms that the switch's request completed; the IM client's status is
        // checked only after that.
        JobSupport.idleUntil("do-not-disturb on", () -> "开启消息免打扰".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, notificationStatus(groupId));

        JobSupport.click(info.findViewById(R.id.btn_clear_chat_message));
        FriendSupport.confirm(info, "tips_sure_and_cancel");
        // The confirmed clear also finishes the info screen, which is checked next.
        JobSupport.idleUntil("history cleared", () -> "清空记录成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.isFinishing());
        assertEquals(0, groupMessages(groupId).size());
    }

    private static void receiveGroupText(String me, String groupId, String from, String text) {
        // Logins switch the IM connection asynchronously, so this waits until RongIMClient is
        // connected as the expected user before the message is injected.
        JobSupport.idleUntil("IM connected", () -> me.equals(RongIMClient.getInstance().getCurrentUserId()));
        // Passes the text to ChatSupport.receive as a GROUP message in groupId sent by from.
        ChatSupport.receive(Conversation.ConversationType.GROUP, groupId, from, TextMessage.obtain(text));
    }

    /**
     * Turns the callback API into a boolean. The done flag is set on both success and error, so
     * the wait always ends; after an error, found stays empty and the result is false.
     */
    private static boolean hasConversation(String groupId) {
        final List<Conversation> found = new ArrayList<>();
        final boolean[] done = {false};
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                found.addAll(conversations);
                done[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                done[0] = true;
            }
        }, Conversation.ConversationType.GROUP);
        JobSupport.idleUntil("the conversation list", () -> done[0]);
        for (Conversation c : found) {
            if (c.getTargetId().equals(groupId)) return true;
        }
        return false;
    }

    /**
     * Same pattern as hasConversation: the wait ends on success or error, and after an error the
     * returned list is empty.
     */
    private static List<Message> groupMessages(String groupId) {
        final List<Message> found = new ArrayList<>();
        final boolean[] done = {false};
        RongIMClient.getInstance().getMessages(Conversation.ConversationType.GROUP, groupId, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                found.addAll(messages);
                done[0] = true;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                done[0] = true;
            }
        });
        JobSupport.idleUntil("the messages", () -> done[0]);
        return found;
    }

    /**
     * Unlike the other queries, onError leaves the status null, so the wait below ends only after
     * a successful callback.
     */
    private static Conversation.ConversationNotificationStatus notificationStatus(String groupId) {
        final Conversation.ConversationNotificationStatus[] status = {null};
        RongIMClient.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, groupId,
                new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus value) {
                        status[0] = value;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        JobSupport.idleUntil("the notification status", () -> status[0] != null);
        return status[0];
    }
}
