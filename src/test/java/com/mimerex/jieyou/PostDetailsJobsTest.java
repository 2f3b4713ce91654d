/*
 * Robolectric tests that drive a supply post's details screen: its more-info menu (collect,
 * polish, delete, report, share), the header's chat and publisher links, and the share dialog.
 * Each test seeds posts by logging in with loginBySms and publishing through the real publish
 * screen, then starts MainActivity and opens the post from the supply tab. Results are checked
 * both on screen and in StandInServer.STORE, and each read of the store is taken inside a block
 * synchronized on it. List rows are found by laying a RecyclerView out at a fixed size and
 * matching the text of each child's title view, not by adapter position.
 */
package com.mimerex.jieyou;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.application.App;
import com.mimerex.jieyou.ui.base.CustomDialog;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.mine.MineFragment;
import com.mimerex.jieyou.ui.main.mine.activity.MyCollectionActivity;
import com.mimerex.jieyou.ui.main.mine.activity.SettingActivity;
import com.mimerex.jieyou.ui.main.mine.activity.UserOilGroupActivity;
import com.mimerex.jieyou.ui.main.publish.activity.PublishSupplyAndDemandActivity;
import com.mimerex.jieyou.ui.main.rongclound.ConversationActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.ReportActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.fragment.MoreInfoDialogFragment;
import com.mimerex.jieyou.ui.main.supply_and_demand.fragment.SupplyFragment;
import com.mimerex.jieyou.ui.mine.LoginActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import standin.server.Store;

import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.follow;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static com.mimerex.jieyou.JobSupport.loginBySms;
import static com.mimerex.jieyou.JobSupport.startApp;
import static com.mimerex.jieyou.JobSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does from a post's details screen and its "more" menu. */
@RunWith(AppTestRunner.class)
public class PostDetailsJobsTest {

    /** Collect another user's post, see it in 我的收藏, open it from there and un-collect it. */
    @Test
    public void collectAndUncollect() {
        // publishSupply posts as whoever is logged in, so logging in again afterwards makes the
        // viewer a different user from the author.
        String author = loginBySms("13830001601");
        publishSupply("柴油0#-收藏", "收藏测试");
        String reader = loginBySms("13830001602");
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "柴油0#-收藏");
        // Titles are unique within the test, so looking the blog up by product name finds exactly
        // this post.
        String blogId = blogIdOf("柴油0#-收藏");

        MoreInfoDialogFragment menu = openMenu(details);
        // On someone else's post, the tv_polish slot offers collecting, and report replaces
        // delete; polishMyPost checks the same slot on one's own post.
        assertEquals("收藏", text(menu, R.id.tv_polish));
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.tv_report).getVisibility());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.tv_delete).getVisibility());
        click(menu.getView().findViewById(R.id.tv_polish));
        // The toast is the only on-screen sign that the collect request came back, so the test
        // polls for it before reading the store.
        idleUntil("the collect answer", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (StandInServer.STORE) {
            assertTrue(StandInServer.STORE.users.get(reader).favourites.containsKey(blogId));
        }
        // A freshly opened menu must show the opposite label, which proves the screen kept the
        // collected state.
        assertEquals("取消收藏", text(openMenu(details), R.id.tv_polish));
        // The menu is dismissed through its own tv_cancel before leaving the details screen.
        closeMenu(details);

        MyCollectionActivity collection = openMyCollection(main);
        RecyclerView rows = collection.findViewById(R.id.rv_my_collect);
        // The collection list loads asynchronously; row() lays the list out again on every poll,
        // so new rows become visible children.
        idleUntil("the post in 我的收藏", () -> row(rows, "柴油0#-收藏") != null);
        click(row(rows, "柴油0#-收藏"));
        // follow hands back the activity that tapping the collected row started.
        SupplyAndDemandDetailsActivity again = follow(collection, SupplyAndDemandDetailsActivity.class);
        idleUntil("the details", () -> "柴油0#-收藏".equals(text(header(again), R.id.tv_product_name)));
        // The header shows the publisher's name, not the reader's, even when the post is reached
        // from the reader's collection.
        assertEquals("用户1601", text(header(again), R.id.tv_user_name));
        assertEquals("取消收藏", text(openMenu(again), R.id.tv_polish));

        click(openMenu(again).getView().findViewById(R.id.tv_polish));
        idleUntil("the un-collect answer", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (StandInServer.STORE) {
            assertFalse(StandInServer.STORE.users.get(reader).favourites.containsKey(blogId));
            // Un-collecting removes only the reader's favourite entry; the blog stays in the
            // store, still owned by the author.
            assertEquals(author, StandInServer.STORE.blogs.get(blogId).userId);
        }
        assertEquals("收藏", text(openMenu(again), R.id.tv_polish));
        // rows is the list captured before the un-collect, so the post must drop out of the open
        // collection screen without it being reopened.
        idleUntil("the post gone from 我的收藏", () -> row(rows, "柴油0#-收藏") == null);
    }

    /** Polish my older post; it moves to the top of the supply list. */
    @Test
    public void polishMyPost() {
        // With a single user, both posts are the user's own, so the menu offers polish and delete.
        loginBySms("13830001701");
        publishSupply("汽油92#-擦亮", "先发的");
        // Published second, so it starts at the top of the list; the first post must be polished
        // to move above it.
        publishSupply("汽油95#-擦亮", "后发的");
        MainActivity main = startApp();
        RecyclerView list = supplyList(main);
        // Poll for the older post, since the newer one alone would already satisfy a check on the
        // first row.
        idleUntil("both posts listed", () -> titles(list).contains("汽油92#-擦亮"));
        assertEquals("汽油95#-擦亮", titles(list).get(0));

        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "汽油92#-擦亮");
        MoreInfoDialogFragment menu = openMenu(details);
        assertEquals("擦亮", text(menu, R.id.tv_polish));
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.tv_delete).getVisibility());
        assertEquals(View.GONE, menu.getView().findViewById(R.id.tv_report).getVisibility());
        click(menu.getView().findViewById(R.id.tv_polish));
        idleUntil("the polish answer", () -> "擦亮成功".equals(ShadowToast.getTextOfLatestToast()));
        // The already-open supply list reorders in place after the polish.
        idleUntil("the polished post on top", () -> "汽油92#-擦亮".equals(titles(list).get(0)));
        // The store orders posts by fireSeq; polishing must give the older post a higher value
        // than the newer one.
        synchronized (StandInServer.STORE) {
            assertTrue(StandInServer.STORE.blogs.get(blogIdOf("汽油92#-擦亮")).fireSeq
                    > StandInServer.STORE.blogs.get(blogIdOf("汽油95#-擦亮")).fireSeq);
        }
    }

    /** Delete my post after confirming; the screen closes and the list drops it. */
    @Test
    public void deleteMyPost() {
        loginBySms("13830001801");
        publishSupply("燃料油-删除", "要删的");
        // A second post is kept, to prove the delete removes only the chosen one.
        publishSupply("燃料油-保留", "留着的");
        MainActivity main = startApp();
        RecyclerView list = supplyList(main);
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "燃料油-删除");
        String blogId = blogIdOf("燃料油-删除");

        // Cancelled at the confirmation: nothing is deleted.
        click(openMenu(details).getView().findViewById(R.id.tv_delete));
        // The confirmation is the CustomDialog fragment tagged "tips_sure_and_cancel".
        CustomDialog confirm = confirmation(details);
        assertEquals("确定要删除这条信息吗？", text(confirm.getView(), R.id.tv_show_tips));
        // Tapping tv_fou must leave both the post and the details screen untouched.
        click(confirm.getView().findViewById(R.id.tv_fou));
        // Nothing should happen here, so there is no condition to poll for; a fixed idle gives any
        // stray request time to reach the store.
        JobSupport.idle(1000);
        assertFalse(details.isFinishing());
        synchronized (StandInServer.STORE) {
            assertTrue(StandInServer.STORE.blogs.containsKey(blogId));
        }

        click(openMenu(details).getView().findViewById(R.id.tv_delete));
        click(confirmation(details).getView().findViewById(R.id.tv_yes));
        // On a confirmed delete, the details screen finishes itself.
        idleUntil("the details screen to close", details::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        synchronized (StandInServer.STORE) {
            assertFalse(StandInServer.STORE.blogs.containsKey(blogId));
            // A non-null id shows the kept post survived.
            assertNotNull(blogIdOf("燃料油-保留"));
        }
        // The supply list under the closed details screen must refresh on its own to drop the
        // deleted post.
        idleUntil("the list without the deleted post", () -> !titles(list).contains("燃料油-删除"));
        assertTrue(titles(list).contains("燃料油-保留"));
    }

    /** Report another user's post; an empty report is refused first. */
    @Test
    public void reportPost() {
        String author = loginBySms("13830001901");
        publishSupply("沥青-举报", "可疑的信息");
        String reporter = loginBySms("13830001902");
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "沥青-举报");
        String blogId = blogIdOf("沥青-举报");

        click(openMenu(details).getView().findViewById(R.id.tv_report));
        ReportActivity report = follow(details, ReportActivity.class);
        // Saving with the input empty is refused with a toast, and the screen stays open.
        click(report.findViewById(R.id.btn_save));
        assertEquals("反馈不能为空", ShadowToast.getTextOfLatestToast());
        type(report, R.id.et_input_feedback, "价格虚假");
        click(report.findViewById(R.id.btn_save));
        idleUntil("the report screen to close", report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        synchronized (StandInServer.STORE) {
            // Reports are appended, so the last entry is the one just filed; it must link
            // reporter, author, blog and text.
            Store.Report last = StandInServer.STORE.reports.get(StandInServer.STORE.reports.size() - 1);
            assertEquals(reporter, last.reporterUserId);
            assertEquals(author, last.userId);
            assertEquals(blogId, last.blogId);
            assertEquals("价格虚假", last.report);
        }
    }

    /** Share a post to WeChat friends through the share dialog. */
    @Test
    public void sharePost() {
        loginBySms("13830002001");
        publishSupply("基础油-分享", "库存充足，欢迎询价");
        loginBySms("13830002002");
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "基础油-分享");

        // ShareAction.SHARED is a static list, so it is emptied first; otherwise earlier shares
        // would be counted.
        ShareAction.SHARED.clear();
        click(openMenu(details).getView().findViewById(R.id.tv_share));
        Dialog shareDialog = ShadowDialog.getLatestDialog();
        assertTrue(shareDialog.isShowing());
        RecyclerView targets = shareDialog.findViewById(R.id.rv_share);
        // Without a layout pass, the dialog's RecyclerView has no children to read or tap.
        layOut(targets);
        // The first target is labelled 微信好友 and must share to SHARE_MEDIA.WEIXIN; the second, 朋友圈,
        // to WEIXIN_CIRCLE.
        assertEquals("微信好友", text(targets.getChildAt(0), R.id.tv_share));
        click(targets.getChildAt(0));
        idleUntil("the share to finish", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // A finished share dismisses the dialog, so the next share needs the menu again.
        assertFalse(shareDialog.isShowing());
        assertEquals(1, ShareAction.SHARED.size());
        ShareAction.Shared shared = ShareAction.SHARED.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals("基础油-分享", shared.title);
        assertEquals("库存充足，欢迎询价", shared.description);
        // The link itself is the failure message, so a bad value shows in the report.
        assertTrue(shared.link, shared.link.startsWith("http"));

        click(openMenu(details).getView().findViewById(R.id.tv_share));
        // A new dialog is opened, so it is fetched again with getLatestDialog instead of reusing
        // shareDialog.
        RecyclerView again = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share);
        layOut(again);
        assertEquals("朋友圈", text(again.getChildAt(1), R.id.tv_share));
        click(again.getChildAt(1));
        idleUntil("the second share", () -> ShareAction.SHARED.size() == 2);
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.SHARED.get(1).platform);
        // Both platforms get the same link for the same post.
        assertEquals(shared.link, ShareAction.SHARED.get(1).link);
    }

    /** A guest is asked to log in first; logged in, the chat with the publisher opens. */
    @Test
    public void chatWithPublisher() {
        String author = loginBySms("13830002101");
        publishSupply("润滑油-私信", "私信测试");
        // Logging out leaves a guest, so the app starts without a session.
        logOut();
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "润滑油-私信");
        // The chat button sits in the header, which is the first child of rv_details.
        View chat = header(details).findViewById(R.id.tv_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());

        click(chat);
        // A guest's tap leads to the login screen instead of a chat.
        follow(details, LoginActivity.class);
        // Logging in while the details screen stays open; the next tap on the same chat view must
        // now start the conversation without reloading the screen.
        loginBySms("13830002102");
        click(chat);
        // The chat is started by an implicit intent, so it is taken from the shadow and resolved
        // through open().
        Intent started = shadowOf(details).getNextStartedActivity();
        ConversationActivity conversation = open(started, ConversationActivity.class);
        // The intent's data URI carries the publisher's id as the targetId query parameter and
        // ends in the path segment "private".
        assertEquals(author, started.getData().getQueryParameter("targetId"));
        assertEquals("private", started.getData().getLastPathSegment());
        assertEquals("用户2101", ((TextView) conversation.findViewById(R.id.tv_title)).getText().toString());
    }

    /** From a post, open its publisher's posts; only that publisher's posts are listed. */
    @Test
    public void publisherPosts() {
        loginBySms("13830002201");
        publishSupply("原油-油圈一", "第一条");
        publishSupply("原油-油圈二", "第二条");
        // A post by a second user shows that the publisher screen filters by user.
        loginBySms("13830002202");
        publishSupply("原油-别人的", "另一个人的");
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "原油-油圈一");

        click(header(details).findViewById(R.id.tv_user_oil_group));
        UserOilGroupActivity oilGroup = follow(details, UserOilGroupActivity.class);
        assertEquals("用户2201", ((TextView) oilGroup.findViewById(R.id.tv_user_name)).getText().toString());
        RecyclerView rows = oilGroup.findViewById(R.id.rv_oli_group);
        // Rows of rv_oli_group also use tv_title; the test waits for at least the two posts of the
        // first user.
        idleUntil("the publisher's posts", () -> titlesById(rows, R.id.tv_title).size() >= 2);
        List<String> titles = titlesById(rows, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("原油-油圈一"));
        assertTrue(titles.toString(), titles.contains("原油-油圈二"));
        assertFalse(titles.toString(), titles.contains("原油-别人的"));
    }

    /** A guest may read a post, but collecting and reporting ask to log in first and change nothing. */
    @Test
    public void guestMustLogInToCollectOrReport() {
        loginBySms("13830002301");
        publishSupply("航煤-游客", "游客测试");
        logOut();
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "航煤-游客");
        String blogId = blogIdOf("航煤-游客");
        // The report count before the guest's taps, compared at the end.
        int reports;
        synchronized (StandInServer.STORE) {
            reports = StandInServer.STORE.reports.size();
        }

        MoreInfoDialogFragment menu = openMenu(details);
        assertEquals("收藏", text(menu, R.id.tv_polish));
        click(menu.getView().findViewById(R.id.tv_polish));
        // Each guarded action sends a guest to the login screen, which is never completed here.
        follow(details, LoginActivity.class);
        click(openMenu(details).getView().findViewById(R.id.tv_report));
        follow(details, LoginActivity.class);
        // As in deleteMyPost, a fixed idle lets any wrongly sent request land before the store is
        // checked.
        JobSupport.idle(1000);
        synchronized (StandInServer.STORE) {
            // No user at all may hold the post as a favourite after a guest's tap.
            for (Store.User u : StandInServer.STORE.users.values()) assertFalse(u.favourites.containsKey(blogId));
            assertEquals(reports, StandInServer.STORE.reports.size());
        }
    }

    /** On my own post there is no chat button, and a second polish the same day is refused with the server's message. */
    @Test
    public void ownPostRules() {
        loginBySms("13830002401");
        publishSupply("石脑油-自己的", "自己的信息");
        MainActivity main = startApp();
        SupplyAndDemandDetailsActivity details = openFromSupplyList(main, "石脑油-自己的");
        // The chat button is hidden on one's own post.
        assertEquals(View.GONE, header(details).findViewById(R.id.tv_chat).getVisibility());

        click(openMenu(details).getView().findViewById(R.id.tv_polish));
        idleUntil("the first polish", () -> "擦亮成功".equals(ShadowToast.getTextOfLatestToast()));
        // fireSeq after the first polish; a refused second polish must leave it unchanged.
        long seq;
        synchronized (StandInServer.STORE) {
            seq = StandInServer.STORE.blogs.get(blogIdOf("石脑油-自己的")).fireSeq;
        }
        click(openMenu(details).getView().findViewById(R.id.tv_polish));
        // The refusal text comes from the server and is shown as the toast unchanged.
        idleUntil("the second polish refused", () -> "今天已经擦亮过了，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (StandInServer.STORE) {
            assertEquals(seq, StandInServer.STORE.blogs.get(blogIdOf("石脑油-自己的")).fireSeq);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Publishes a supply post (我想卖) through the publish screen as the logged-in user; returns its blogId. */
    private static String publishSupply(String productName, String description) {
        // The publish screen is built directly with buildActivity().setup(), not reached through
        // the app's navigation.
        PublishSupplyAndDemandActivity publish = Robolectric.buildActivity(PublishSupplyAndDemandActivity.class).setup().get();
        type(publish, R.id.et_input_product_name, productName);
        // The description is typed into et_input_des only after tapping et_input_description.
        click(publish.findViewById(R.id.et_input_description));
        type(publish, R.id.et_input_des, description);
        // Publishing takes two taps, btn_complete and then btn_confirm_publish, in that order.
        click(publish.findViewById(R.id.btn_complete));
        click(publish.findViewById(R.id.btn_confirm_publish));
        // The post is first awaited in the store, then the screen's closing, so the returned id is
        // never null.
        idleUntil("the post " + productName, () -> blogIdOf(productName) != null);
        idleUntil("the publish screen to close", publish::isFinishing);
        return blogIdOf(productName);
    }

    /**
     * Scans all blogs for a matching product name and returns the first match's id, or null.
     * Callers poll on that null to wait for a publish or confirm a delete. With duplicate names
     * the match would depend on map order, which is why every title here is unique.
     */
    private static String blogIdOf(String productName) {
        synchronized (StandInServer.STORE) {
            for (Store.Blog b : StandInServer.STORE.blogs.values()) {
                if (b.productName.equals(productName)) return b.blogId;
            }
        }
        return null;
    }

    /** Logs the current user out through 设置 → 退出当前账号, leaving a guest. */
    private static void logOut() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.btn_exit_current_account));
        idleUntil("the logout", settings::isFinishing);
        // The app-wide login flag must be cleared once the settings screen closes.
        assertFalse(App.isLogin());
    }

    private static RecyclerView supplyList(MainActivity main) {
        // SupplyFragment may be nested inside other fragments, so the recursive fragment() search
        // is used.
        SupplyFragment supply = fragment(main.getSupportFragmentManager(), SupplyFragment.class);
        assertNotNull("no supply list", supply);
        return supply.getView().findViewById(R.id.rv_supply);
    }

    /** Taps the post's row in the supply tab and opens the details screen it starts, loaded. */
    private static SupplyAndDemandDetailsActivity openFromSupplyList(MainActivity main, String productName) {
        // Waits for the row, discards activities already started from main, taps, then waits until
        // the header shows this product, so callers get a loaded screen.
        RecyclerView list = supplyList(main);
        idleUntil(productName + " in the supply list", () -> row(list, productName) != null);
        // Without draining, follow could pick up an activity started earlier instead of the
        // details screen.
        drainStarted(main);
        click(row(list, productName));
        SupplyAndDemandDetailsActivity details = follow(main, SupplyAndDemandDetailsActivity.class);
        idleUntil("the details of " + productName,
                () -> productName.equals(text(header(details), R.id.tv_product_name)));
        return details;
    }

    /**
     * Lays rv_details out on each call, so the first child reflects the latest bound data.
     */
    private static View header(SupplyAndDemandDetailsActivity details) {
        RecyclerView rv = details.findViewById(R.id.rv_details);
        layOut(rv);
        return rv.getChildAt(0);
    }

    /**
     * Tapping fl_more shows the dialog fragment tagged "more_info"; its view must already exist
     * for callers to tap its items.
     */
    private static MoreInfoDialogFragment openMenu(SupplyAndDemandDetailsActivity details) {
        click(details.findViewById(R.id.fl_more));
        MoreInfoDialogFragment menu = (MoreInfoDialogFragment) details.getSupportFragmentManager().findFragmentByTag("more_info");
        assertNotNull("the menu did not open", menu);
        assertNotNull(menu.getView());
        return menu;
    }

    private static void closeMenu(SupplyAndDemandDetailsActivity details) {
        click(((MoreInfoDialogFragment) details.getSupportFragmentManager().findFragmentByTag("more_info"))
                .getView().findViewById(R.id.tv_cancel));
    }

    /**
     * Switches to the mine tab via ll_mine_root, drains earlier starts, then taps the collection
     * row.
     */
    private static MyCollectionActivity openMyCollection(MainActivity main) {
        click(main.findViewById(R.id.ll_mine_root));
        MineFragment mine = fragment(main.getSupportFragmentManager(), MineFragment.class);
        assertNotNull(mine);
        drainStarted(main);
        click(mine.getView().findViewById(R.id.rl_my_collect_root));
        return follow(main, MyCollectionActivity.class);
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Fails the test if no fragment with the confirmation tag is attached to the activity.
     */
    private static CustomDialog confirmation(FragmentActivity activity) {
        CustomDialog confirm = (CustomDialog) activity.getSupportFragmentManager().findFragmentByTag("tips_sure_and_cancel");
        assertNotNull("no confirmation asked", confirm);
        return confirm;
    }

    /** Opens the activity an implicit intent resolves to, as the system would. */
    private static <A extends Activity> A open(Intent intent, Class<A> expected) {
        // The intent must resolve, via the package manager, to exactly the expected class. The
        // activity is then built with that same intent, so it reads the same data URI.
        assertNotNull("nothing started", intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("nothing answers " + intent, info);
        assertEquals(expected.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void drainStarted(Activity any) {
        // Pops started intents until none remain; the loop body is intentionally empty.
        while (shadowOf(any).getNextStartedActivity() != null) {
            // skip what the start opened (preference screen, ...)
        }
    }

    /**
     * Depth-first: checks each fragment of the manager, and only for added fragments searches
     * their child managers. Returns the first instance of type, or null.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return (F) f;
            if (f.isAdded()) {
                F inner = fragment(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Lays the list out tall enough for a full page of rows. */
    private static void layOut(View view) {
        // Exact 1080 by 40000 specs give the RecyclerView enough height to lay out a full page of
        // rows; rows below that height get no child views.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 40000);
    }

    /**
     * Matches children by their tv_title text and returns null when no laid-out child matches, so
     * callers poll with it.
     */
    private static View row(RecyclerView list, String title) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Titles in child order, which is the on-screen order from the top.
     */
    private static List<String> titles(RecyclerView list) {
        return titlesById(list, R.id.tv_title);
    }

    private static List<String> titlesById(RecyclerView list, int id) {
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a TextView under id are skipped, so the list can be shorter than
            // the child count.
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView) titles.add(((TextView) t).getText().toString());
        }
        return titles;
    }
}
