/*
 * Drives the app's 我的 tab and the screens it opens (my posts, the oil circle, my collection,
 * profile editing, cover and avatar changes) under AppTestRunner, against a server whose data
 * tests read and change through StandInServer.STORE while holding its lock. Each test first
 * prepares other members, posts, follows and comments through MineSupport, then starts the app,
 * logs in by SMS and taps through the UI, waiting with idleUntil until the screen shows the
 * expected state. The helpers read views by forcing a RecyclerView to lay out every row, so
 * assertions can cover a whole list and not only what would fit on screen. The photo tests
 * register PhotoLibrary under the MediaStore authority and write one generated PNG, so the album
 * and camera flows have a real file to crop and upload.
 */
package com.mimerex.jieyou;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.mine.MineFragment;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.media.activity.ChooseLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.media.activity.CropLocalPhotoActivity;
import com.mimerex.jieyou.ui.main.mine.fragment.UpdateUserIconDialogFragment;
import com.mimerex.jieyou.ui.main.mine.activity.MyCollectionActivity;
import com.mimerex.jieyou.ui.main.mine.activity.MyOilGroupActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingUserInfoActivity;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseLocationDialog;
import com.mimerex.jieyou.ui.main.mine.activity.MyPublishActivity;
import com.mimerex.jieyou.ui.main.mine.fragment.CommentDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.mimerex.jieyou.utils.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandInServer;

import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 我的 tab and the screens it opens. Mobiles 1385000xxxx. */
@RunWith(AppTestRunner.class)
public class MineTabJobsTest {

    /**
     * The id must name a TextView under root, since the cast and the getText call both assume that
     * view exists.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The 我的 tab's own views (the other tabs' lists also have rows with a tv_user_name). */
    private static View mineView(MainActivity main) {
        // Searching by fragment type keeps lookups inside 我的, because main.findViewById returns
        // the first match anywhere in the window.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        // Reached when the fragment manager holds no MineFragment, so the test fails with a
        // readable message instead of a null view.
        throw new AssertionError("我的 is not shown");
    }

    /** The rows a list shows, all of them laid out (as if the user scrolled through). */
    private static List<View> rows(RecyclerView list) {
        // Runs first so the measure below sees the adapter's latest data rather than the previous
        // layout.
        JobSupport.idle(50);
        // Width is fixed at 1080 px and the height may grow to 100000 px, so the list lays out
        // every row as a child instead of only those that fit a phone screen; ten post rows of a
        // few hundred pixels each fit well within that bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        // Laying out at the measured height turns every measured row into a child, so
        // getChildCount below counts them all.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        // Collected in child order, which is the order the tests compare against, with index 0 as
        // the first row laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Every row must carry a tv_title, so this fits lists without ad rows; the oil-circle test
     * walks its rows itself for that reason.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(text(row, R.id.tv_title));
        }
        return titles;
    }

    /** The comment lines under one post row. */
    private static List<String> comments(View row) {
        List<String> lines = new ArrayList<>();
        RecyclerView comments = row.findViewById(R.id.rv_comment);
        // A hidden comment list yields an empty result without being laid out, which is how a post
        // with no comments reads as [].
        if (comments.getVisibility() == View.VISIBLE) {
            // The nested list goes through rows() as well, so every comment line is bound before
            // its text is read.
            for (View line : rows(comments)) {
                lines.add(text(line, R.id.tv_comment));
            }
        }
        return lines;
    }

    /** The comment sheet the screen opened: types the text and taps 发送. */
    private static void sendComment(FragmentActivity screen, String hint, String content) {
        // If several CommentDialogFragments are attached, the last one the manager lists is used.
        CommentDialogFragment sheet = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommentDialogFragment) {
                sheet = (CommentDialogFragment) f;
            }
        }
        // The sheet must already be attached by the click that opened it, or getView is read on
        // nothing.
        EditText field = sheet.getView().findViewById(R.id.et_comment);
        // The hint tells the two modes apart: "评论" for a plain comment, "回复<nickname>：" when
        // replying to someone's line.
        assertEquals(hint, field.getHint().toString());
        field.setText(content);
        click(sheet.getView().findViewById(R.id.btn_send));
    }

    /** Taps a comment line of a post row. */
    private static void tapComment(View row, int line) {
        // The line index follows the order comments() returns, so 0 is the first comment shown
        // under the post.
        click(rows((RecyclerView) row.findViewById(R.id.rv_comment)).get(line).findViewById(R.id.tv_comment));
    }

    /**
     * Each entry reads "from>to:content"; a plain comment has an empty toUserId, so a buyer's
     * comment appears as "<buyerId>>:有货吗".
     */
    private static List<String> serverComments(String blogId) {
        List<String> lines = new ArrayList<>();
        // Read while holding STORE's monitor, the same lock every store access in these tests
        // takes.
        synchronized (StandInServer.STORE) {
            for (standin.server.Store.Comment c : StandInServer.STORE.commentsOf(blogId)) {
                lines.add(c.fromUserId + ">" + c.toUserId + ":" + c.commentContent);
            }
        }
        return lines;
    }

    /** Logs in, taps 我的 and then the given row of it; returns the screen that opened. */
    private static <A extends Activity> A openFromMine(MainActivity main, int rowId, Class<A> screen) {
        // Taps the 我的 tab first, because rowId belongs to the 我的 page and is only reachable once
        // it is shown.
        click(main.findViewById(R.id.ll_mine_root));
        click(main.findViewById(rowId));
        return JobSupport.follow(main, screen);
    }

    /** Profile summary, certification state and both red dots. */
    @Test
    public void mineShowsProfileCertificationAndRedDots() {
        // The other members sign up before the app starts, so their accounts exist when the
        // logged-in user's data loads.
        MineSupport.Member fan = MineSupport.member("13850000001");
        MineSupport.Member friend = MineSupport.member("13850000002");
        MainActivity main = JobSupport.startApp();
        JobSupport.loginBySms("13850000003");
        // Read after loginBySms, once the app holds the logged-in user's id and token.
        String me = UserInfoUtils.getUserId();
        String token = UserInfoUtils.getToken();
        // fan follows me (friend dot); I follow friend, who then posts (oil-circle dot); I apply for certification
        MineSupport.follow(fan, me);
        // Sent through call directly, so its reply code is not asserted, unlike the MineSupport
        // helpers that wrap ok.
        MineSupport.call(token, "user/addFriend", "userId", me, "friendUserId", friend.userId);
        MineSupport.publish(friend.token, 1, "柴油", "国六");
        MineSupport.call(token, "user/enterpriseCertification", "loginUserId", me,
                "enterpriseName", "洁油贸易", "businessLicense", "", "website", "");

        click(main.findViewById(R.id.ll_mine_root));
        View mine = mineView(main);
        // All three conditions are waited on together, since the dots and the certification line
        // can arrive from separate requests.
        idleUntil("the dots", () -> mine.findViewById(R.id.tv_oil_group_red).getVisibility() == View.VISIBLE
                && mine.findViewById(R.id.tv_my_friend_red).getVisibility() == View.VISIBLE
                && text(mine, R.id.tv_enterprise_certification).equals("审核中"));
        // The default nickname the assertion expects ends in the last four digits of the mobile
        // used to log in.
        assertEquals("用户0003", text(mine, R.id.tv_user_name));
        assertEquals("审核中", text(mine, R.id.tv_enterprise_certification));
    }

    /** The summary's rule: the certification line follows the server's state (none, certified with the name, rejected). */
    @Test
    public void mineCertificationFollowsTheServersState() {
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000004");
        click(main.findViewById(R.id.ll_mine_root));
        View mine = mineView(main);
        // Waiting for the nickname first ensures the profile has loaded, so 未认证 below is the
        // server's answer and not the layout's default text.
        idleUntil("my profile", () -> text(mine, R.id.tv_user_name).equals("用户0004"));
        assertEquals("未认证", text(mine, R.id.tv_enterprise_certification));
        // Each pair is an enterpriseAuth code and the line expected for it: "1" shows the
        // enterprise name, "2" shows 认证失败.
        String[][] reviews = {{"1", "洁油贸易"}, {"2", "认证失败"}};
        for (String[] review : reviews) {
            // The store is changed directly rather than through the API, to set a review outcome
            // the test cannot request itself.
            synchronized (StandInServer.STORE) {
                StandInServer.STORE.users.get(me).enterpriseName = "洁油贸易";
                StandInServer.STORE.users.get(me).enterpriseAuth = review[0];
            }
            // A fresh MainActivity is started so 我的 loads the profile again with the changed
            // state; the earlier one is not reused.
            MainActivity again = JobSupport.startApp();
            click(again.findViewById(R.id.ll_mine_root));
            View shown = mineView(again);
            // review is a fresh variable on each pass, so the lambda captures it as effectively
            // final.
            idleUntil("the state " + review[0], () -> text(shown, R.id.tv_enterprise_certification).equals(review[1]));
        }
    }

    /** My posts, newest first, each with its comments and replies. */
    @Test
    public void myPublishShowsMyPostsWithComments() {
        MineSupport.Member buyer = MineSupport.member("13850000011");
        MainActivity main = JobSupport.startApp();
        JobSupport.loginBySms("13850000012");
        String token = UserInfoUtils.getToken();
        // The 汽油 post goes in first, so with newest-first order it must appear second.
        MineSupport.publish(token, 2, "汽油", "");
        String diesel = MineSupport.publish(token, 1, "柴油", "国六 0号");
        MineSupport.comment(buyer.token, diesel, "", "有货吗");
        // A reply by me to the buyer, which should read as "<my name>回复<buyer>：有".
        MineSupport.comment(token, diesel, buyer.userId, "有");

        MyPublishActivity publish = openFromMine(main, R.id.rl_publish_root, MyPublishActivity.class);
        RecyclerView list = publish.findViewById(R.id.rv_oli_group);
        idleUntil("my posts", () -> list.getAdapter().getItemCount() == 2);
        // Looked up across the whole window, since the name sits in the screen's header rather
        // than in a row.
        assertEquals("用户0012", text(publish.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals(Arrays.asList("柴油", "汽油"), titles(list));
        View row = rows(list).get(0);
        // Type 1 shows as 供应; the collection test shows type 2 as 需求.
        assertEquals("供应", text(row, R.id.tv_blog_type));
        assertEquals("国六 0号", text(row, R.id.tv_subtitle));
        // Plain comments read "name：text" and replies "from回复to：text", both with a full-width
        // colon.
        assertEquals(Arrays.asList(buyer.nickName + "：有货吗", "用户0012回复" + buyer.nickName + "：有"), comments(row));
        // The 汽油 post has no comments, so its comment list is hidden and reads as empty.
        assertEquals(Arrays.asList(), comments(rows(list).get(1)));
    }

    /** The rules of my posts: no posts shows the empty view; the first page holds ten posts, newest first. */
    @Test
    public void myPublishEmptyThenFirstPageOfTen() {
        MainActivity main = JobSupport.startApp();
        JobSupport.loginBySms("13850000013");
        MyPublishActivity empty = openFromMine(main, R.id.rl_publish_root, MyPublishActivity.class);
        idleUntil("the empty view", () -> empty.findViewById(R.id.fl_empty_root).getVisibility() == View.VISIBLE);
        click(empty.findViewById(R.id.fl_back));
        // The back button finishes the screen, which returns to main still showing 我的.
        assertTrue(empty.isFinishing());

        String token = UserInfoUtils.getToken();
        // Twelve posts, one more page's worth than the ten the first page should hold.
        for (int i = 1; i <= 12; i++) {
            MineSupport.publish(token, 1, "油品" + i, "");
        }
        // main still shows 我的 after the back above, so the row is tapped without tapping the tab
        // again.
        click(main.findViewById(R.id.rl_publish_root));
        MyPublishActivity publish = JobSupport.follow(main, MyPublishActivity.class);
        RecyclerView list = publish.findViewById(R.id.rv_oli_group);
        idleUntil("the first page", () -> list.getAdapter().getItemCount() > 0);
        // Exactly ten of the twelve posts load: the first page holds ten and the rest wait for the
        // next page.
        assertEquals(10, list.getAdapter().getItemCount());
        // 油品12 was published last, so newest-first order puts it at the top.
        assertEquals("油品12", titles(list).get(0));
        assertEquals(View.GONE, publish.findViewById(R.id.fl_empty_root).getVisibility());
    }

    /** Comment on my post, reply to a buyer, copy my comment, delete it at once. */
    @Test
    public void commentReplyCopyAndDeleteOnMyPost() {
        MineSupport.Member buyer = MineSupport.member("13850000021");
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000022");
        String token = UserInfoUtils.getToken();
        String diesel = MineSupport.publish(token, 1, "柴油", "");
        MineSupport.comment(buyer.token, diesel, "", "有货吗");

        MyPublishActivity publish = openFromMine(main, R.id.rl_publish_root, MyPublishActivity.class);
        RecyclerView list = publish.findViewById(R.id.rv_oli_group);
        idleUntil("my post", () -> list.getAdapter().getItemCount() == 1);
        // comment on the post
        click(rows(list).get(0).findViewById(R.id.btn_comment));
        sendComment(publish, "评论", "现货充足");
        idleUntil("my comment", () -> comments(rows(list).get(0)).size() == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // reply to the buyer by tapping the buyer's comment
        tapComment(rows(list).get(0), 0);
        sendComment(publish, "回复" + buyer.nickName + "：", "明天发货");
        idleUntil("my reply", () -> comments(rows(list).get(0)).size() == 3);
        assertEquals(Arrays.asList(buyer.nickName + "：有货吗", "用户0022：现货充足",
                "用户0022回复" + buyer.nickName + "：明天发货"), comments(rows(list).get(0)));
        // The server holds the same three comments in the same order, with the reply addressed to
        // the buyer.
        assertEquals(Arrays.asList(buyer.userId + ">:有货吗", me + ">:现货充足", me + ">" + buyer.userId + ":明天发货"),
                serverComments(diesel));

        // my own comment opens copy/delete: copy
        tapComment(rows(list).get(0), 1);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        click(menu.getContentView().findViewById(R.id.tv_copy));
        ClipboardManager clipboard = (ClipboardManager) publish.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the comment's content is copied, without the "用户0022：" prefix the line shows.
        assertEquals("现货充足", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // Copying also dismisses the popup.
        assertFalse(menu.isShowing());
        // delete it, before any reload
        tapComment(rows(list).get(0), 1);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        idleUntil("the comment removed", () -> comments(rows(list).get(0)).size() == 2);
        // Only my comment goes; the reply below it remains on screen and on the server.
        assertEquals(Arrays.asList(buyer.nickName + "：有货吗", "用户0022回复" + buyer.nickName + "：明天发货"),
                comments(rows(list).get(0)));
        assertEquals(Arrays.asList(buyer.userId + ">:有货吗", me + ">" + buyer.userId + ":明天发货"),
                serverComments(diesel));
    }

    /** My friends' posts (and mine) with comments and an ad; strangers' posts stay out; the dot clears. */
    @Test
    public void oilGroupFeedShowsFriendsPostsCommentsAndAds() {
        MineSupport.Member seller = MineSupport.member("13850000031");
        MineSupport.Member carrier = MineSupport.member("13850000032");
        MineSupport.Member stranger = MineSupport.member("13850000033");
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000034");
        String token = UserInfoUtils.getToken();
        // Only seller and carrier are my friends; stranger's post must stay out of the feed.
        MineSupport.call(token, "user/addFriend", "userId", me, "friendUserId", seller.userId);
        MineSupport.call(token, "user/addFriend", "userId", me, "friendUserId", carrier.userId);
        // Posted in the order 柴油, 原油, 汽油, 燃料油, so newest first and without the stranger the feed
        // should read 燃料油, 原油, 柴油.
        String diesel = MineSupport.publish(seller.token, 1, "柴油", "");
        MineSupport.comment(carrier.token, diesel, "", "多少钱一吨");
        MineSupport.publish(carrier.token, 2, "原油", "");
        MineSupport.publish(stranger.token, 1, "汽油", "");
        MineSupport.publish(token, 1, "燃料油", "");
        // linkType 2 with a link is the ad the test expects to open in a web screen with that url.
        String adJson = "{\"adsTitle\":\"加油卡九折\",\"pic\":\"\",\"linkType\":2,\"link\":\"https://ad.example/card\",\"adsBlogType\":0}";
        synchronized (StandInServer.STORE) {
            // The key carries this test's mobile, so the ad belongs to this test and can be
            // removed by the same key afterwards.
            StandInServer.STORE.ads.put("ad-13850000034", adJson);
        }

        click(main.findViewById(R.id.ll_mine_root));
        // Looked up from main's window while 我的 is shown, and kept for the final check after
        // returning.
        View dot = main.findViewById(R.id.tv_oil_group_red);
        idleUntil("the oil-circle dot", () -> dot.getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.rl_my_oil_group_root));
        MyOilGroupActivity feed = JobSupport.follow(main, MyOilGroupActivity.class);
        RecyclerView list = feed.findViewById(R.id.rv_oli_group);
        idleUntil("the feed", () -> list.getAdapter().getItemCount() > 0);
        // The row views are captured once; rows.get(2) is expected to be the 柴油 post, the third
        // row laid out.
        List<View> rows = rows(list);
        List<String> posts = new ArrayList<>();
        View ad = null;
        for (View row : rows) {
            // Ad rows are told apart by having a tv_ad_name; post rows have none.
            if (row.findViewById(R.id.tv_ad_name) != null) {
                // Ads with other titles are skipped, so only this test's ad is clicked.
                if (text(row, R.id.tv_ad_name).equals("加油卡九折")) {
                    ad = row;
                }
            } else {
                posts.add(text(row, R.id.tv_title) + "/" + text(row, R.id.tv_user_name));
            }
        }
        assertEquals(Arrays.asList("燃料油/用户0034", "原油/" + carrier.nickName, "柴油/" + seller.nickName), posts);
        assertEquals(Arrays.asList(carrier.nickName + "：多少钱一吨"), comments(rows.get(2)));
        click(ad);
        // The click starts an activity for the web screen instead of opening the link in place.
        Intent web = shadowOf(feed).getNextStartedActivity();
        assertEquals(WebViewL1Activity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://ad.example/card", web.getStringExtra("url"));
        // Removed so the store keeps no ad under this key once the ad has been checked.
        synchronized (StandInServer.STORE) {
            StandInServer.STORE.ads.remove("ad-13850000034");
        }

        // a comment on a friend's post can be deleted at once
        click(rows.get(2).findViewById(R.id.btn_comment));
        sendComment(feed, "评论", "我要十吨");
        idleUntil("my comment", () -> comments(rows(list).get(2)).size() == 2);
        assertEquals(Arrays.asList(carrier.userId + ">:多少钱一吨", me + ">:我要十吨"), serverComments(diesel));
        tapComment(rows(list).get(2), 1);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        idleUntil("my comment removed", () -> comments(rows(list).get(2)).size() == 1);
        // Deleting a comment on a friend's post removes it on the server too, leaving only the
        // carrier's.
        assertEquals(Arrays.asList(carrier.userId + ">:多少钱一吨"), serverComments(diesel));

        // back on 我的, after another tab, the dot is gone: nothing new since the feed was seen
        click(feed.findViewById(R.id.fl_back));
        // Switching to another tab and back makes 我的 show again, which the test expects to recheck
        // the dot.
        click(main.findViewById(R.id.ll_supply_and_demand_root));
        click(main.findViewById(R.id.ll_mine_root));
        // The dot hides because nothing new has been posted since the feed was opened.
        idleUntil("the dot cleared", () -> dot.getVisibility() == View.GONE);
    }

    /** The posts I collected, last collected first; one I un-collected is gone. */
    @Test
    public void myCollectionShowsCollectedPosts() {
        MineSupport.Member seller = MineSupport.member("13850000041");
        MineSupport.Member carrier = MineSupport.member("13850000042");
        MainActivity main = JobSupport.startApp();
        JobSupport.loginBySms("13850000043");
        String token = UserInfoUtils.getToken();
        String diesel = MineSupport.publish(seller.token, 1, "柴油", "国六");
        String gasoline = MineSupport.publish(seller.token, 1, "汽油", "");
        String crude = MineSupport.publish(carrier.token, 2, "原油", "");
        // The second favoriteBlog on 汽油 is the un-collect the test expects, leaving 柴油 then 原油
        // collected; shown last collected first, that is 原油 then 柴油.
        for (String blogId : new String[]{diesel, crude, gasoline, gasoline}) {
            MineSupport.call(token, "blog/favoriteBlog", "blogid", blogId);
        }

        MyCollectionActivity collection = openFromMine(main, R.id.rl_my_collect_root, MyCollectionActivity.class);
        RecyclerView list = collection.findViewById(R.id.rv_my_collect);
        idleUntil("my collection", () -> list.getAdapter().getItemCount() == 2);
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) {
            shown.add(text(row, R.id.tv_title) + "/" + text(row, R.id.tv_blog_type) + "/" + text(row, R.id.tv_user_name));
        }
        assertEquals(Arrays.asList("原油/需求/" + carrier.nickName, "柴油/供应/" + seller.nickName), shown);
        // With posts collected, the empty view stays hidden.
        assertEquals(View.GONE, collection.findViewById(R.id.fl_empty_root).getVisibility());
    }

    /** Edit nickname, sex, signature and region; 我的 shows the new name, the server holds all. */
    @Test
    public void editProfileSavesAndRefreshesMine() {
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000051");
        click(main.findViewById(R.id.ll_mine_root));
        View mine = mineView(main);
        // Waiting for the nickname ensures 我的 has loaded before its header is tapped.
        idleUntil("my name", () -> text(mine, R.id.tv_user_name).equals("用户0051"));
        click(main.findViewById(R.id.rl_head_root));
        SettingUserInfoActivity edit = JobSupport.follow(main, SettingUserInfoActivity.class);
        assertEquals("用户0051", text(edit.getWindow().getDecorView(), R.id.et_name));
        // Male is the selected sex before any edit.
        assertTrue(edit.findViewById(R.id.iv_male).isSelected());

        // an empty nickname is refused
        JobSupport.type(edit, R.id.et_name, "");
        click(edit.findViewById(R.id.btn_save));
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        JobSupport.type(edit, R.id.et_name, "老王油品");
        JobSupport.type(edit, R.id.et_signature, "专营柴油");
        // Choosing female is expected to be stored on the server as sex "0".
        click(edit.findViewById(R.id.iv_female));
        click(edit.findViewById(R.id.fl_location_root));
        ChooseLocationDialog region = null;
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseLocationDialog) {
                region = (ChooseLocationDialog) f;
            }
        }
        // Province, city and district are picked in turn, each taking the first row of its list.
        for (int rv : new int[]{R.id.rv_province, R.id.rv_city, R.id.rv_towns}) {
            RecyclerView list = region.getView().findViewById(rv);
            idleUntil("the region rows", () -> !rows(list).isEmpty());
            click(rows(list).get(0));
            // The pause gives the next level's list time to load after each pick.
            JobSupport.idle(1500);
        }
        String location = text(edit.getWindow().getDecorView(), R.id.tv_location_name);
        // The chosen region is displayed with " - " between its levels.
        assertTrue(location, location.contains(" - "));
        click(edit.findViewById(R.id.btn_save));
        idleUntil("the profile saved", edit::isFinishing);
        synchronized (StandInServer.STORE) {
            standin.server.Store.User user = StandInServer.STORE.users.get(me);
            // The server holds exactly the displayed region text as the address.
            assertEquals(Arrays.asList("老王油品", "0", "专营柴油", location),
                    Arrays.asList(user.nickName, user.sex, user.signature, user.address));
        }
        // 我的 shows the new nickname once the edit screen closes, without a restart.
        idleUntil("我的 shows the new name", () -> text(mine, R.id.tv_user_name).equals("老王油品"));
    }

    /** The phone's photo library: one photo the user took, as MediaStore lists it. */
    public static class PhotoLibrary extends ContentProvider {
        /**
         * Set by takePhoto before the provider is queried, and shared with the camera test, which
         * copies this file.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection; a URI outside the external images
            // collection gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // One row per query: id 1, the file's path, 400 for width and height to match
                    // the PNG, its byte size, DATE_MODIFIED in seconds, and any other column the
                    // file's modification time in milliseconds.
                    row[i] = column.equals(MediaStore.Images.Media._ID) ? 1L
                            : column.equals(MediaStore.Images.Media.DATA) ? photo.getAbsolutePath()
                            : column.equals(MediaStore.Images.Media.WIDTH) || column.equals(MediaStore.Images.Media.HEIGHT) ? 400
                            : column.equals(MediaStore.Images.Media.SIZE) ? photo.length()
                            : column.equals(MediaStore.Images.Media.DATE_MODIFIED) ? photo.lastModified() / 1000
                            : photo.lastModified();
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider only answers queries; inserts, updates and deletes change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts a 400x400 PNG into the photo library and grants the storage and camera permissions. */
    private static void takePhoto() throws java.io.IOException {
        // The photo goes under the app's cache directory, in a DCIM/Camera folder made here if
        // absent.
        File camera = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        PhotoLibrary.photo = new File(camera, "IMG_0001.png");
        // A 400x400 image in two solid halves, split at x = 200, so it has real content to crop.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, x < 200 ? 0xFF6B06 : 0x30577D);
            }
        }
        javax.imageio.ImageIO.write(image, "png", PhotoLibrary.photo);
        // Registered under MediaStore.AUTHORITY, so the app's MediaStore queries reach
        // PhotoLibrary.
        Robolectric.buildContentProvider(PhotoLibrary.class).create(MediaStore.AUTHORITY);
        // Granted up front so the album and camera flows run without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Picks the library's photo in the album screen the activity opened, crops it and confirms. */
    private static void pickAndCrop(Activity from) {
        ChooseLocalPhotoActivity album = JobSupport.follow(from, ChooseLocalPhotoActivity.class);
        // The grid's view and adapter may not exist yet, so both are checked before counting;
        // exactly one item is the one library photo.
        idleUntil("the album", () -> {
            RecyclerView grid = album.findViewById(R.id.rv_material_library);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1;
        });
        click(rows((RecyclerView) album.findViewById(R.id.rv_material_library)).get(0));
        CropLocalPhotoActivity crop = JobSupport.follow(album, CropLocalPhotoActivity.class);
        click(crop.findViewById(R.id.tv_sure));
        // Confirming the crop closes both the crop and the album screens, returning to the screen
        // that opened them.
        idleUntil("the crop", () -> crop.isFinishing() && album.isFinishing());
    }

    /** Taps 从相册选择 in the camera/album sheet the screen opened. */
    private static void chooseFromAlbum(FragmentActivity screen) {
        // Clicks in each UpdateUserIconDialogFragment found; the tests open just one sheet before
        // calling this.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateUserIconDialogFragment) {
                click(f.getView().findViewById(R.id.tv_choose_from_album));
            }
        }
    }

    /**
     * Returns null when nothing is stored under the key, which the tests use to tell "not uploaded
     * yet".
     */
    private static byte[] ossObject(String key) {
        synchronized (StandInServer.STORE) {
            standin.server.Store.OssObject object = StandInServer.STORE.objects.get(key);
            return object == null ? null : object.data;
        }
    }

    /** Change my cover from the album: pick, crop, upload to OSS, shown at once. */
    @Test
    public void changeCoverFromAlbum() throws Exception {
        takePhoto();
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000061");
        MyPublishActivity publish = openFromMine(main, R.id.rl_publish_root, MyPublishActivity.class);
        // The empty view showing means the screen has finished loading my (absent) posts.
        idleUntil("my posts", () -> publish.findViewById(R.id.fl_empty_root).getVisibility() == View.VISIBLE);
        // The version is taken before the change, so any new value afterwards shows the cover
        // upload registered with the server.
        String version = UserInfoUtils.getServerUpdateId();
        ImageView cover = publish.findViewById(R.id.iv_user_bg);
        // Clearing the image first means a non-null drawable later can only come from the new
        // cover.
        cover.setImageDrawable(null);

        click(cover);
        chooseFromAlbum(publish);
        pickAndCrop(publish);
        // The cover is stored under "<userId>/<userId>_bg.png".
        idleUntil("the cover uploaded", () -> ossObject(me + "/" + me + "_bg.png") != null);
        assertTrue(ossObject(me + "/" + me + "_bg.png").length > 0);
        idleUntil("the new cover shown", () -> cover.getDrawable() != null);
        idleUntil("the cover's new version", () -> !version.equals(UserInfoUtils.getServerUpdateId()));
    }

    /** Change my cover with the camera, from the oil-circle screen: the photo taken is cropped, uploaded and shown. */
    @Test
    public void changeCoverWithCamera() throws Exception {
        takePhoto();
        // Declaring a camera makes the photograph option usable on the sheet.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY, true);
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000063");
        MyOilGroupActivity feed = openFromMine(main, R.id.rl_my_oil_group_root, MyOilGroupActivity.class);
        String version = UserInfoUtils.getServerUpdateId();
        ImageView cover = feed.findViewById(R.id.iv_user_bg);
        cover.setImageDrawable(null);

        click(cover);
        for (Fragment f : feed.getSupportFragmentManager().getFragments()) {
            if (f instanceof UpdateUserIconDialogFragment) {
                click(f.getView().findViewById(R.id.tv_photograph));
            }
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(feed).getNextStartedActivityForResult();
        // The app asks for a photo through the standard image-capture intent and waits for its
        // result.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes the photo where the app asked
        File output = new File(feed.getExternalFilesDir(null), "photograph.png");
        java.nio.file.Files.copy(PhotoLibrary.photo.toPath(), output.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Delivering RESULT_OK with no data intent mimics a camera app that wrote to the requested
        // file.
        shadowOf(feed).receiveResult(capture.intent, Activity.RESULT_OK, null);
        CropLocalPhotoActivity crop = JobSupport.follow(feed, CropLocalPhotoActivity.class);
        click(crop.findViewById(R.id.tv_sure));
        idleUntil("the cover uploaded", () -> ossObject(me + "/" + me + "_bg.png") != null);
        idleUntil("the new cover shown", () -> cover.getDrawable() != null);
        idleUntil("the cover's new version", () -> !version.equals(UserInfoUtils.getServerUpdateId()));
        // Once the crop is done the app removes the camera's file.
        assertFalse("the camera's file is removed", output.exists());
    }

    /** My avatar: pick and crop a photo, save: OSS holds it, the server's profile version moves. */
    @Test
    public void changeAvatarFromAlbum() throws Exception {
        takePhoto();
        MainActivity main = JobSupport.startApp();
        String me = JobSupport.loginBySms("13850000062");
        SettingUserInfoActivity edit = openFromMine(main, R.id.rl_head_root, SettingUserInfoActivity.class);
        String version;
        synchronized (StandInServer.STORE) {
            // The server's updateTime is read before the change, so a different value afterwards
            // proves the save touched the profile.
            version = StandInServer.STORE.users.get(me).updateTime;
        }
        // The same id on the edit screen opens the avatar sheet.
        click(edit.findViewById(R.id.rl_head_root));
        chooseFromAlbum(edit);
        pickAndCrop(edit);
        // Picking and cropping alone uploads nothing: the avatar goes to storage only when the
        // profile is saved.
        assertEquals(null, ossObject(me + "/" + me + ".png"));
        click(edit.findViewById(R.id.btn_save));
        idleUntil("the profile saved", edit::isFinishing);
        assertTrue(ossObject(me + "/" + me + ".png").length > 0);
        synchronized (StandInServer.STORE) {
            assertFalse(version.equals(StandInServer.STORE.users.get(me).updateTime));
            // The nickname stays as it was; only the avatar changed.
            assertEquals("用户0062", StandInServer.STORE.users.get(me).nickName);
        }
        idleUntil("我的 has the new avatar's version", () -> !version.equals(UserInfoUtils.getServerUpdateId()));
    }
}
