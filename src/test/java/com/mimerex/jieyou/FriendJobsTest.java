/*
 * Drives the friend management screens: the my-friends list and its empty state, remark names,
 * star/block/delete from the "more" screen, and the oil circle permission. Each test creates
 * accounts with FriendSupport.users and reaches a friend's profile through openMyFriends and
 * openProfile. It acts through clicks and waits with idleUntil. Results are then checked in
 * StandInServer.STORE under its lock, in RongIMClient's blacklist through rongBlacklistStatus, and
 * in the server's answers fetched directly with posts and feedRed through MineSupport.call using
 * each user's token.
 */
package com.mimerex.jieyou;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.message.activity.FriendPermissionActivity;
import com.mimerex.jieyou.ui.main.message.activity.SettingChatUserInfoActivity;
import com.mimerex.jieyou.ui.main.message.activity.SettingRemarkActivity;
import com.mimerex.jieyou.ui.main.message.activity.UserInfoActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import io.rong.imlib.RongIMClient;
import standin.server.StandInServer;
import standin.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class FriendJobsTest {

    /**
     * Takes the same lock every STORE check holds. Callers lock again around reads of the returned
     * user's fields.
     */
    private static Store.User user(String userId) {
        synchronized (StandInServer.STORE) {
            return StandInServer.STORE.users.get(userId);
        }
    }

    /** 消息 tab → title "my friends" icon → MyFriendActivity, with its rows loaded. */
    private static MyFriendActivity openMyFriends(MainActivity main, int rows) {
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        JobSupport.click(main.findViewById(R.id.iv_my_friend));
        MyFriendActivity friends = JobSupport.follow(main, MyFriendActivity.class);
        RecyclerView list = friends.findViewById(R.id.rv_my_friend);
        // rows is the count the caller expects. The wait ends only when the adapter holds exactly
        // that many items.
        JobSupport.idleUntil("the friend list", () -> list.getAdapter().getItemCount() == rows);
        return friends;
    }

    /** Friend list row → the friend's profile, loaded. */
    private static UserInfoActivity openProfile(MyFriendActivity friends, int position) {
        RecyclerView list = friends.findViewById(R.id.rv_my_friend);
        JobSupport.click(FriendSupport.row(list, position));
        UserInfoActivity profile = JobSupport.follow(friends, UserInfoActivity.class);
        TextView name = profile.findViewById(R.id.tv_user_name);
        // A non-empty name shows that the profile data has arrived.
        JobSupport.idleUntil("the profile", () -> name.getText().length() > 0);
        return profile;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) FriendSupport.row(list, position).findViewById(id)).getText().toString();
    }

    /** See my friends list; follow back a follower; a row opens the profile. */
    @Test
    public void myFriendList() {
        MainActivity main = JobSupport.startApp();
        // After this setup ids[0] is the current user. ids[1] and ids[0] follow each other, and
        // ids[2] only follows ids[0], as the labels below show.
        String[] ids = FriendSupport.users(new String[]{"13880000001", "13880000002", "13880000003"}, 1);

        MyFriendActivity friends = openMyFriends(main, 2);
        RecyclerView list = friends.findViewById(R.id.rv_my_friend);
        // latest relation first: I followed 0002 after 0003 followed me
        assertEquals("用户0002", rowText(list, 0, R.id.tv_user_name));
        assertEquals("互相关注", rowText(list, 0, R.id.btn_follow));
        assertEquals("用户0003", rowText(list, 1, R.id.tv_user_name));
        assertEquals("回关", rowText(list, 1, R.id.btn_follow));
        // The red mark is on the follower's row only, not on the mutual friend's.
        assertEquals(View.VISIBLE, FriendSupport.row(list, 1).findViewById(R.id.tv_red).getVisibility());
        assertEquals(View.GONE, FriendSupport.row(list, 0).findViewById(R.id.tv_red).getVisibility());

        JobSupport.click(FriendSupport.row(list, 1).findViewById(R.id.btn_follow));
        JobSupport.idleUntil("the follow-back", () -> rowText(list, 1, R.id.btn_follow).equals("互相关注"));
        synchronized (StandInServer.STORE) {
            // ids[2] now appears in the current user's follows on the server.
            assertTrue(user(ids[0]).following.containsKey(ids[2]));
        }

        UserInfoActivity profile = openProfile(friends, 1);
        assertEquals("用户0003", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        // After the follow-back, the profile offers sending a message.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_send_message_root).getVisibility());
    }

    /** With nobody followed and no followers the list shows its empty view. */
    @Test
    public void myFriendListEmpty() {
        MainActivity main = JobSupport.startApp();
        // A fresh account has no follows and no followers.
        JobSupport.loginBySms("13880000009");
        JobSupport.click(main.findViewById(R.id.ll_message_root));
        JobSupport.click(main.findViewById(R.id.iv_my_friend));
        MyFriendActivity friends = JobSupport.follow(main, MyFriendActivity.class);
        JobSupport.idleUntil("the empty view", () -> friends.findViewById(R.id.fl_empty_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, friends.findViewById(R.id.rv_my_friend).getVisibility());
    }

    /** Set a friend's remark name from the profile. */
    @Test
    public void setRemark() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000011", "13880000012"}, 1);
        UserInfoActivity profile = openProfile(openMyFriends(main, 1), 0);
        // The nickname line stays hidden while no remark is set.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_nick_name).getVisibility());

        JobSupport.click(profile.findViewById(R.id.rl_remark_root));
        SettingRemarkActivity remark = JobSupport.follow(profile, SettingRemarkActivity.class);
        // The hint shows the name currently shown for the friend.
        assertEquals("用户0012", ((TextView) remark.findViewById(R.id.et_input_remark)).getHint().toString());
        JobSupport.type(remark, R.id.et_input_remark, "油老板");
        JobSupport.click(remark.findViewById(R.id.btn_complete));
        // The screen finishes once the remark is saved, so STORE can be read right after.
        JobSupport.idleUntil("the remark saved", remark::isFinishing);
        synchronized (StandInServer.STORE) {
            assertEquals("油老板", user(ids[0]).remarks.get(ids[1]));
        }
        TextView name = profile.findViewById(R.id.tv_user_name);
        JobSupport.idleUntil("the profile reloaded", () -> name.getText().toString().equals("油老板"));
        // With a remark set, the remark becomes the name and the nickname moves to the second
        // line.
        assertEquals("昵称：用户0012", ((TextView) profile.findViewById(R.id.tv_nick_name)).getText().toString());

        // 更多 → 备注 offers the remark set so far
        JobSupport.click(profile.findViewById(R.id.tv_more));
        SettingChatUserInfoActivity more = JobSupport.follow(profile, SettingChatUserInfoActivity.class);
        assertEquals("油老板", ((TextView) more.findViewById(R.id.tv_remark_name)).getText().toString());
        JobSupport.click(more.findViewById(R.id.cl_remark));
        SettingRemarkActivity again = JobSupport.follow(more, SettingRemarkActivity.class);
        assertEquals("油老板", ((TextView) again.findViewById(R.id.et_input_remark)).getHint().toString());
    }

    /** Star, block, unblock and delete a friend from the profile's "more" screen. */
    @Test
    public void starBlockAndDeleteFriend() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000021", "13880000022"}, 1);
        UserInfoActivity profile = openProfile(openMyFriends(main, 1), 0);

        JobSupport.click(profile.findViewById(R.id.tv_more));
        SettingChatUserInfoActivity more = JobSupport.follow(profile, SettingChatUserInfoActivity.class);
        Switch star = more.findViewById(R.id.sw_setting_star_friend);
        Switch black = more.findViewById(R.id.sw_add_blacklist);
        assertEquals("用户0022", ((TextView) more.findViewById(R.id.tv_remark_name)).getText().toString());
        assertEquals(View.VISIBLE, more.findViewById(R.id.cl_setting_star_friend).getVisibility());
        // The friend is set up unstarred and unblocked.
        assertFalse("a friend not starred shows unstarred", star.isChecked());
        assertFalse(black.isChecked());

        JobSupport.click(star);
        JobSupport.idleUntil("the star saved", () -> {
            synchronized (StandInServer.STORE) {
                return user(ids[0]).stars.contains(ids[1]);
            }
        });

        JobSupport.click(black);
        JobSupport.idleUntil("the block saved", () -> {
            synchronized (StandInServer.STORE) {
                return user(ids[0]).blacklist.contains(ids[1]);
            }
        });
        // Blocking is recorded both in STORE and in RongIMClient's blacklist. Unblocking below
        // clears both.
        assertEquals(RongIMClient.BlacklistStatus.IN_BLACK_LIST, rongBlacklistStatus(ids[1]));
        JobSupport.click(black);
        JobSupport.idleUntil("the unblock saved", () -> {
            synchronized (StandInServer.STORE) {
                return !user(ids[0]).blacklist.contains(ids[1]);
            }
        });
        assertEquals(RongIMClient.BlacklistStatus.NOT_IN_BLACK_LIST, rongBlacklistStatus(ids[1]));

        // the starred friend is shown starred when the screen is opened again
        JobSupport.click(profile.findViewById(R.id.tv_more));
        SettingChatUserInfoActivity again = JobSupport.follow(profile, SettingChatUserInfoActivity.class);
        // The star saved earlier is read back when the screen is built again.
        assertTrue(((Switch) again.findViewById(R.id.sw_setting_star_friend)).isChecked());

        JobSupport.click(again.findViewById(R.id.cl_delete));
        // Deleting needs the dialog tagged tips_sure_and_cancel to be confirmed. The screen then
        // finishes.
        FriendSupport.confirm(again, "tips_sure_and_cancel");
        JobSupport.idleUntil("the friend removed", again::isFinishing);
        synchronized (StandInServer.STORE) {
            assertFalse(user(ids[0]).following.containsKey(ids[1]));
        }
        // the profile reloads: only a follower now, so the add row is back
        JobSupport.idleUntil("the profile reloaded",
                () -> profile.findViewById(R.id.rl_add_friend_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, profile.findViewById(R.id.rl_send_message_root).getVisibility());
    }

    private static RongIMClient.BlacklistStatus rongBlacklistStatus(String userId) {
        // The one-element array lets the anonymous callback hand back its value. onError records
        // nothing, so only a successful answer ends the wait.
        final RongIMClient.BlacklistStatus[] status = {null};
        RongIMClient.getInstance().getBlacklistStatus(userId, new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
            @Override
            public void onSuccess(RongIMClient.BlacklistStatus value) {
                status[0] = value;
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        JobSupport.idleUntil("the Rong blacklist status", () -> status[0] != null);
        return status[0];
    }

    /** Posts in a user's 油圈 (blog/getUserBlogs) or in the friends' feed (blog/myFriendsBlogs), as the caller gets them. */
    private static int posts(String token, String action, String userId) {
        // Asks for page 1 with size 10 but returns data.total, the full count rather than the
        // page's length.
        return MineSupport.call(token, action, "userId", userId, "pageNumber", "1", "size", "10")
                .getAsJsonObject("data").get("total").getAsInt();
    }

    private static boolean feedRed(String token) {
        // Returns the data boolean of user/isBlogRed, as seen by the token's owner.
        return MineSupport.call(token, "user/isBlogRed").get("data").getAsBoolean();
    }

    /** Set a friend's oil-circle permission; the server then hides the posts it names. */
    @Test
    public void setOilCirclePermission() {
        MainActivity main = JobSupport.startApp();
        String[] ids = FriendSupport.users(new String[]{"13880000031", "13880000032"}, 1);
        String myToken = user(ids[0]).token;
        MineSupport.Member friend = MineSupport.member("13880000032");
        // Each user publishes one post, so every count below is 0 or 1.
        MineSupport.publish(myToken, 1, "J52柴油", "");
        MineSupport.publish(friend.token, 1, "J52汽油", "");
        assertEquals(1, posts(friend.token, "blog/getUserBlogs", ids[0]));
        // Before any permission is set, the friend sees my post and his feed shows the red mark.
        assertTrue(feedRed(friend.token));
        UserInfoActivity profile = openProfile(openMyFriends(main, 1), 0);

        JobSupport.click(profile.findViewById(R.id.rl_oil_group_permission_root));
        FriendPermissionActivity permission = JobSupport.follow(profile, FriendPermissionActivity.class);
        Switch hideMine = permission.findViewById(R.id.sw_hide_my_oil_group);
        Switch hideHis = permission.findViewById(R.id.sw_hide_his_oil_group);
        assertFalse(hideMine.isChecked());
        assertFalse(hideHis.isChecked());

        JobSupport.click(hideMine);
        JobSupport.idleUntil("auth 1 saved", () -> {
            synchronized (StandInServer.STORE) {
                // The permission is stored as a string on the current user, keyed by the friend's
                // id.
                return "1".equals(user(ids[0]).auths.get(ids[1]));
            }
        });
        // flag 1: the friend no longer gets my posts, in my 油圈 nor in his feed; I still get his
        assertEquals(0, posts(friend.token, "blog/getUserBlogs", ids[0]));
        assertFalse(feedRed(friend.token));
        assertEquals(1, posts(friend.token, "blog/myFriendsBlogs", ids[1]));
        assertEquals(1, posts(myToken, "blog/getUserBlogs", ids[1]));
        JobSupport.click(hideHis);
        // With both switches on the stored value is "3", i.e. flag 1 plus flag 2.
        JobSupport.idleUntil("auth 3 saved", () -> {
            synchronized (StandInServer.STORE) {
                return "3".equals(user(ids[0]).auths.get(ids[1]));
            }
        });
        // flag 2: I no longer get the friend's posts
        assertEquals(0, posts(myToken, "blog/getUserBlogs", ids[1]));
        // The current user's friends feed still totals 1 after the friend's posts are hidden.
        assertEquals(1, posts(myToken, "blog/myFriendsBlogs", ids[0]));
        permission.finish();

        // opened again from the reloaded profile, both switches show the saved permission
        JobSupport.idle(100);
        JobSupport.click(profile.findViewById(R.id.rl_oil_group_permission_root));
        FriendPermissionActivity again = JobSupport.follow(profile, FriendPermissionActivity.class);
        // The saved "3" shows as both switches on.
        assertTrue(((Switch) again.findViewById(R.id.sw_hide_my_oil_group)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_hide_his_oil_group)).isChecked());
    }
}
