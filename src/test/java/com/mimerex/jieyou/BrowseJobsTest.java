/*
 * Robolectric tests of browsing: each test first publishes posts through the app's own API calls
 * (BrowseSupport) under one or more SMS logins, then starts MainActivity and drives the
 * supply/demand, 找车/找货, search, details and media screens by tapping views. Because list contents
 * arrive from the server asynchronously, every check waits with idleUntil until a telling row
 * appears or disappears. Posts, ads, view counts and uploaded objects sit in the static
 * StandInServer.STORE, so titles carry a per-test prefix, and the ad test removes its ad before
 * its last app start. Filter choices are saved through SpUtil with one key per tab, and the tests
 * read those keys after each Save or Clear.
 */
package com.mimerex.jieyou;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.HttpParams;
import com.mimerex.jieyou.api.request.ApiDeleteMyBlogById;
import com.mimerex.jieyou.api.request.BaseApi;
import com.mimerex.jieyou.model.apibean.BaseResponse;
import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.common.WebViewL1Activity;
import com.mimerex.jieyou.ui.main.media.activity.LookMediaActivity;
import com.mimerex.jieyou.ui.main.media.fragment.LookMediaFragment;
import com.mimerex.jieyou.ui.main.media.fragment.SaveToPhotoDialogFragment;
import com.mimerex.jieyou.ui.main.supply_and_demand.activity.SupplyAndDemandDetailsActivity;
import com.mimerex.jieyou.weiget.MatrixImageView;
import com.mimerex.jieyou.ui.main.accept_for_carriage.AcceptForCarriageTypeFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.fragment.LookingForCarFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.fragment.LookingForGoodsFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseCarInfoDialog;
import com.mimerex.jieyou.ui.main.search.activity.SearchActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mimerex.jieyou.ui.main.supply_and_demand.SupplyAndDemandFragment;
import com.mimerex.jieyou.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import java.util.List;

import standin.server.StandInServer;

import static com.mimerex.jieyou.BrowseSupport.rowTexts;
import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing, filtering and searching posts, the ad banner, a post's details and media. */
@RunWith(AppTestRunner.class)
public class BrowseJobsTest {

    /**
     * Display strings as the area picker writes them, province - city - county; call sites pair
     * each with its county code, e.g. GD_NANSHAN with 440305.
     */
    private static final String GD_NANSHAN = "广东省 - 深圳市 - 南山区";
    private static final String GD_LIWAN = "广东省 - 广州市 - 荔湾区";
    private static final String SD_LIXIA = "山东省 - 济南市 - 历下区";

    /**
     * Returns the first fragment of class cls among this manager's own fragments; nested ones are
     * found only by passing a child manager, as the 找车/找货 lookups do. It throws AssertionError
     * instead of returning null, so a wrong screen fails at the lookup itself.
     */
    private static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The supply list shows every user's supply posts, newest first; an origin area narrows it. */
    @Test
    public void browseSupplyAndFilterByOriginArea() {
        // Posts come from two logins so the list must mix publishers; the app is then started as
        // whoever logged in last.
        JobSupport.loginBySms("13820000901");
        BrowseSupport.supply("J9深圳柴油", "440305", GD_NANSHAN);
        BrowseSupport.supply("J9济南煤油", "370102", SD_LIXIA);
        JobSupport.loginBySms("13820000902");
        BrowseSupport.supply("J9广州汽油", "440103", GD_LIWAN);
        BrowseSupport.demand("J9求购柴油", "440305", GD_NANSHAN);

        MainActivity main = JobSupport.startApp();
        RecyclerView list = main.findViewById(R.id.rv_supply);
        // Waits for the first page; the oldest of this test's supply posts being shown means the
        // newer ones are too, since the list is newest first.
        idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).contains("J9深圳柴油"));
        List<String> titles = rowTexts(list, R.id.tv_title);
        // Order follows publish order, newest first: 广州 (published last) is 0, 济南 1, 深圳 2. The
        // titles go into the message so a wrong order shows the whole list.
        assertEquals(titles.toString(), 0, titles.indexOf("J9广州汽油"));
        assertEquals(1, titles.indexOf("J9济南煤油"));
        assertEquals(2, titles.indexOf("J9深圳柴油"));
        // A demand post (type 2) does not show in the supply list, even with a matching area.
        assertFalse(titles.contains("J9求购柴油"));
        // Each row names its own publisher, here the second login rather than the first.
        assertEquals("用户0902", BrowseSupport.texts(BrowseSupport.row(list, R.id.tv_title, "J9广州汽油"), R.id.tv_user_name).get(0));

        // 筛选 → 所在地区 → 广东省 / 全省 → 保存
        SupplyAndDemandFragment tab = fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class);
        // The filter icon opens the panel; the test checks it is visible before tapping the area
        // row inside it.
        click(main.findViewById(R.id.iv_filter));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_filter_root).getVisibility());
        click(main.findViewById(R.id.cl_filter_root));
        // Two levels: 广东省 in the province list, 全省 in the city list, which selects the whole
        // province, so the row then shows only the province name.
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        assertEquals("广东省", ((TextView) main.findViewById(R.id.tv_please_choose)).getText().toString());
        click(main.findViewById(R.id.btn_save));
        // Save reloads the list, and the Shandong post (370102) going away is the sign that the
        // filtered page arrived. Both Guangdong posts, 440305 and 440103, stay under the saved
        // code 440000, the whole province.
        idleUntil("the filtered supply list", () -> !rowTexts(list, R.id.tv_title).contains("J9济南煤油"));
        titles = rowTexts(list, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("J9广州汽油") && titles.contains("J9深圳柴油"));
        assertEquals("440000", SpUtil.getInstance(main).getSupplyAreaCode());
        // A selected filter icon marks a filter in force; Clear below deselects it.
        assertTrue(main.findViewById(R.id.iv_filter).isSelected());

        // 清空: the whole supply list again
        click(main.findViewById(R.id.iv_filter));
        // Clear reloads without an area: the 济南 post comes back and the stored supply code is
        // emptied.
        click(main.findViewById(R.id.btn_clear));
        idleUntil("the unfiltered supply list", () -> rowTexts(list, R.id.tv_title).contains("J9济南煤油"));
        assertFalse(main.findViewById(R.id.iv_filter).isSelected());
        assertEquals("", SpUtil.getInstance(main).getSupplyAreaCode());
    }
    /** The demand tab shows demand posts only; a delivery area (a city) narrows it. */
    @Test
    public void browseDemandAndFilterByDeliveryArea() {
        // Demand posts carry only a delivery (receive) area; one is a whole city, 320500, so the
        // city filter below must match both a county in it and the city itself.
        JobSupport.loginBySms("13820001001");
        BrowseSupport.demand("J10求购姑苏柴油", "320508", "江苏省 - 苏州市 - 姑苏区");
        BrowseSupport.demand("J10求购历下汽油", "370102", SD_LIXIA);
        JobSupport.loginBySms("13820001002");
        BrowseSupport.demand("J10求购苏州燃料油", "320500", "江苏省 - 苏州市");
        BrowseSupport.supply("J10深圳供应", "440305", GD_NANSHAN);

        MainActivity main = JobSupport.startApp();
        // Switches 供需 to its demand tab, whose list is rv_demand.
        click(main.findViewById(R.id.btn_demand));
        RecyclerView list = main.findViewById(R.id.rv_demand);
        idleUntil("the demand list", () -> rowTexts(list, R.id.tv_title).contains("J10求购姑苏柴油"));
        List<String> titles = rowTexts(list, R.id.tv_title);
        // 苏州燃料油 was the last demand published, so it leads the newest-first list; the second
        // login's supply post stays out.
        assertEquals(titles.toString(), 0, titles.indexOf("J10求购苏州燃料油"));
        assertTrue(titles.contains("J10求购历下汽油"));
        assertFalse(titles.contains("J10深圳供应"));

        // 筛选 → 交货地区 → 江苏省 / 苏州市 / 全市 → 保存
        SupplyAndDemandFragment tab = fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class);
        click(main.findViewById(R.id.iv_filter));
        // On the demand tab the filter row's title is R.string.delivery_area.
        assertEquals(main.getString(R.string.delivery_area), ((TextView) main.findViewById(R.id.tv_filter_title)).getText().toString());
        click(main.findViewById(R.id.cl_filter_root));
        // Three levels ending in 全市 choose the city: the row shows province and city, and Save
        // stores 320500.
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "江苏省", "苏州市", "全市");
        assertEquals("江苏省 - 苏州市", ((TextView) main.findViewById(R.id.tv_please_choose)).getText().toString());
        click(main.findViewById(R.id.btn_save));
        idleUntil("the filtered demand list", () -> !rowTexts(list, R.id.tv_title).contains("J10求购历下汽油"));
        titles = rowTexts(list, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("J10求购姑苏柴油") && titles.contains("J10求购苏州燃料油"));
        // The demand area is saved under its own key and the supply key stays empty, so the two
        // tabs do not share a filter.
        assertEquals("320500", SpUtil.getInstance(main).getDemandAreaCode());
        assertEquals("", SpUtil.getInstance(main).getSupplyAreaCode());

        // the saved area holds on the next start
        MainActivity again = JobSupport.startApp();
        click(again.findViewById(R.id.btn_demand));
        RecyclerView list2 = again.findViewById(R.id.rv_demand);
        idleUntil("the demand list after a restart", () -> rowTexts(list2, R.id.tv_title).contains("J10求购姑苏柴油"));
        assertFalse(rowTexts(list2, R.id.tv_title).contains("J10求购历下汽油"));
        assertTrue(again.findViewById(R.id.iv_filter).isSelected());
    }

    /**
     * In the 找车/找货 rows tv_title holds the route, so these tests find a post by the text in
     * tv_subtitle instead.
     */
    private static List<String> subtitles(RecyclerView list) {
        return rowTexts(list, R.id.tv_subtitle);
    }

    /**
     * Substring match, because the subtitle only has to contain the label, not equal it.
     */
    private static boolean anyContains(List<String> texts, String part) {
        for (String t : texts) if (t.contains(part)) return true;
        return false;
    }

    /**
     * 找车 lists the 我有货 posts (type 3) and filters them by route and vehicle type. The
     * 我有货 form has no vehicle type, so a vehicle type finds none of the posts the app makes.
     */
    @Test
    public void browseLookingForCarAndFilterByRouteAndVehicle() {
        // Three 我有货 posts from two users plus one 我有车 post that the 找车 list must leave out; 南山→朝阳
        // and 荔湾→东城 run from 广东省 to 北京市, while 历下→荔湾 does not.
        JobSupport.loginBySms("13820001101");
        BrowseSupport.goods("J11南山至朝阳柴油", "440305", GD_NANSHAN, "110105", "北京市 - 北京市 - 朝阳区");
        BrowseSupport.goods("J11历下至荔湾汽油", "370102", SD_LIXIA, "440103", GD_LIWAN);
        JobSupport.loginBySms("13820001102");
        BrowseSupport.goods("J11荔湾至东城沥青", "440103", GD_LIWAN, "110101", "北京市 - 北京市 - 东城区");
        BrowseSupport.vehicle("J11空车", "T01", "油罐车", "440305", GD_NANSHAN, "110105", "北京市 - 北京市 - 朝阳区");

        MainActivity main = JobSupport.startApp();
        click(main.findViewById(R.id.ll_accept_for_carriage_root));
        AcceptForCarriageTypeFragment tab = fragment(main.getSupportFragmentManager(), AcceptForCarriageTypeFragment.class);
        View root = tab.getView();
        click(root.findViewById(R.id.btn_looking_for_car));
        // rv_look_for_car is looked up through LookingForCarFragment's own view.
        RecyclerView list = fragment(tab.getChildFragmentManager(), LookingForCarFragment.class).getView().findViewById(R.id.rv_look_for_car);
        idleUntil("the 找车 list", () -> anyContains(subtitles(list), "J11南山至朝阳柴油"));
        List<String> rows = subtitles(list);
        assertTrue(rows.toString(), anyContains(rows, "J11历下至荔湾汽油") && anyContains(rows, "J11荔湾至东城沥青"));
        assertFalse(anyContains(rows, "J11空车"));
        String title = rowTitle(list, "J11南山至朝阳柴油");
        // Each end of the route shows as city - county followed by the province in full-width
        // brackets, built from the display string: 广东省 - 深圳市 - 南山区 becomes 深圳市 - 南山区（广东省）.
        assertTrue(title, title.startsWith("深圳市 - 南山区（广东省）") && title.contains("北京市 - 朝阳区（北京市）"));

        // route: 广东省 → 北京市
        click(root.findViewById(R.id.iv_filter));
        // Both ends are whole provinces; 北京市 is picked in the province list and 全省 in the city
        // list, like any other province.
        click(root.findViewById(R.id.cl_start_location_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        click(root.findViewById(R.id.cl_destination_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "北京市", "全省");
        click(root.findViewById(R.id.btn_save));
        // 历下→荔湾 departs from Shandong, so its leaving marks the filtered page.
        idleUntil("the 找车 list by route", () -> !anyContains(subtitles(list), "J11历下至荔湾汽油"));
        rows = subtitles(list);
        assertTrue(rows.toString(), anyContains(rows, "J11南山至朝阳柴油") && anyContains(rows, "J11荔湾至东城沥青"));
        // Departure and destination are saved as province codes under 找车's own keys.
        assertEquals("440000", SpUtil.getInstance(main).getLookingForCarPlaceOfDepartureCode());
        assertEquals("110000", SpUtil.getInstance(main).getLookingForCarDestinationCode());

        // vehicle type 油罐车 (the server's truck list), kept with the route
        click(root.findViewById(R.id.iv_filter));
        // Reopening the panel shows the saved departure, so the next Save keeps the route along
        // with the vehicle type.
        assertEquals("广东省", ((TextView) root.findViewById(R.id.tv_please_choose_start_location)).getText().toString());
        click(root.findViewById(R.id.cl_car_info_root));
        // Sure closes the vehicle dialog and writes the picked name into the panel row.
        ChooseCarInfoDialog cars = BrowseSupport.dialog(tab.getChildFragmentManager(), ChooseCarInfoDialog.class);
        BrowseSupport.pick(cars, R.id.rv_car_style, "油罐车");
        click(cars.getView().findViewById(R.id.btn_sure));
        assertEquals("油罐车", ((TextView) root.findViewById(R.id.tv_please_choose_car_info)).getText().toString());
        click(root.findViewById(R.id.btn_save));
        // The code is stored at Save, before the list reloads, so it is checked without waiting.
        assertEquals("T01", SpUtil.getInstance(main).getCarOrBoardTypeCode());
        // The two remaining posts go too: BrowseSupport.goods publishes 我有货 posts with an empty
        // transportType, so no vehicle type matches them.
        idleUntil("the 找车 list by route and vehicle", () -> !anyContains(subtitles(list), "J11南山至朝阳柴油"));
        assertFalse(anyContains(subtitles(list), "J11荔湾至东城沥青"));

        // 清空
        click(root.findViewById(R.id.iv_filter));
        // Clear drops route and vehicle type together; the Shandong post coming back shows the
        // unfiltered list.
        click(root.findViewById(R.id.btn_clear));
        idleUntil("the whole 找车 list", () -> anyContains(subtitles(list), "J11历下至荔湾汽油"));
        assertEquals("", SpUtil.getInstance(main).getCarOrBoardTypeCode());
        assertFalse(root.findViewById(R.id.iv_filter).isSelected());
    }

    /**
     * Title of the first row whose subtitle contains subtitlePart; BrowseSupport.row fails the
     * test when there is none.
     */
    private static String rowTitle(RecyclerView list, String subtitlePart) {
        View row = BrowseSupport.row(list, R.id.tv_subtitle, subtitlePart);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** 找货 (the tab shown first) lists the 我有车 posts (type 4) with their vehicle; a route narrows it. */
    @Test
    public void browseLookingForGoodsAndFilterByRoute() {
        // Two 我有车 posts with different vehicles and routes, and one 我有货 post that the 找货 list
        // leaves out.
        JobSupport.loginBySms("13820001201");
        BrowseSupport.vehicle("J12南山空车", "T01", "油罐车", "440305", GD_NANSHAN, "110105", "北京市 - 北京市 - 朝阳区");
        JobSupport.loginBySms("13820001202");
        BrowseSupport.vehicle("J12市南空船", "B01", "油船", "370202", "山东省 - 青岛市 - 市南区", "440103", GD_LIWAN);
        BrowseSupport.goods("J12有货", "370202", "山东省 - 青岛市 - 市南区", "440103", GD_LIWAN);

        MainActivity main = JobSupport.startApp();
        click(main.findViewById(R.id.ll_accept_for_carriage_root));
        AcceptForCarriageTypeFragment tab = fragment(main.getSupportFragmentManager(), AcceptForCarriageTypeFragment.class);
        View root = tab.getView();
        // 找货 is selected without any tap.
        assertTrue(root.findViewById(R.id.btn_looking_for_goods).isSelected());
        // This page's list has the id rv_supply, the same as the 供需 supply list, so it is looked
        // up inside LookingForGoodsFragment's view; main.findViewById could return the other list.
        RecyclerView list = fragment(tab.getChildFragmentManager(), LookingForGoodsFragment.class).getView().findViewById(R.id.rv_supply);
        idleUntil("the 找货 list", () -> anyContains(subtitles(list), "J12南山空车"));
        assertTrue(anyContains(subtitles(list), "J12市南空船"));
        assertFalse(anyContains(subtitles(list), "J12有货"));
        View ship = BrowseSupport.row(list, R.id.tv_subtitle, "J12市南空船");
        // A 我有车 row's only location tag is its vehicle type name, and its type label is
        // R.string.looking_for_goods.
        assertEquals(Collections.singletonList("油船"), BrowseSupport.texts(ship, R.id.tv_location));
        assertEquals(main.getString(R.string.looking_for_goods), ((TextView) ship.findViewById(R.id.tv_blog_type)).getText().toString());

        // a pick closed without Save is dropped: Save after reopening keeps no route
        click(root.findViewById(R.id.iv_filter));
        click(root.findViewById(R.id.cl_start_location_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        // Closes the panel by its root view rather than by Save.
        click(root.findViewById(R.id.ll_filter_root));
        click(root.findViewById(R.id.iv_filter));
        click(root.findViewById(R.id.btn_save));
        assertEquals("", SpUtil.getInstance(main).getLookingForGoodsPlaceOfDepartureCode());

        // route: 山东省 / 青岛市 / 市南区 → 广东省
        click(root.findViewById(R.id.iv_filter));
        // 找货 filters by route only, so the vehicle row is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.cl_car_info_root).getVisibility());
        click(root.findViewById(R.id.cl_start_location_root));
        // Three levels pick a county; its code, 370202, is what Save stores.
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "山东省", "青岛市", "市南区");
        click(root.findViewById(R.id.cl_destination_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        click(root.findViewById(R.id.btn_save));
        // The 南山 car (departing 440305) leaves, while the 市南 ship (370202 → 440103) stays.
        idleUntil("the 找货 list by route", () -> !anyContains(subtitles(list), "J12南山空车"));
        assertTrue(anyContains(subtitles(list), "J12市南空船"));
        assertEquals("370202", SpUtil.getInstance(main).getLookingForGoodsPlaceOfDepartureCode());
        // the 找车 tab keeps its own (empty) filter
        assertEquals("", SpUtil.getInstance(main).getLookingForCarPlaceOfDepartureCode());
    }
    /**
     * Types the keyword and fires the search action on the box, as pressing the keyboard's search
     * key would; no key event is sent.
     */
    private static void search(SearchActivity search, String key) {
        EditText box = search.findViewById(R.id.et_search);
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The parts of a row title the search shows in red. */
    private static List<String> red(View row) {
        CharSequence title = ((TextView) row.findViewById(R.id.tv_title)).getText();
        List<String> parts = new ArrayList<>();
        // A title without spans gives an empty list; only red ForegroundColorSpans count, each one
        // as the text it covers.
        if (title instanceof Spanned) {
            Spanned spanned = (Spanned) title;
            for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
                if (span.getForegroundColor() == Color.RED) {
                    parts.add(title.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
                }
            }
        }
        return parts;
    }

    /**
     * Search from 供需 by keyword: the supply tab's matches, 10 a page, the keyword in red; load
     * more brings the next page and stops at the total; the 需求 tab searches demand posts; the row's
     * message icon opens a chat with the publisher.
     */
    @Test
    public void searchPostsByKeywordWithPagingAndHighlight() {
        // The publisher's id is read now because the second login below replaces
        // AppConfig.currentUserId, and the chat at the end must target this first user.
        JobSupport.loginBySms("13820001401");
        String publisher = com.mimerex.jieyou.config.AppConfig.currentUserId;
        // %02d makes titles 第01批 … 第12批, each containing J14柴油; J14汽油 does not contain it and
        // J14柴油求购 is a demand post, so the supply tab has exactly 12 matches.
        for (int i = 1; i <= 12; i++) {
            BrowseSupport.supply(String.format("J14柴油第%02d批", i), "440305", GD_NANSHAN);
        }
        BrowseSupport.demand("J14柴油求购", "440305", GD_NANSHAN);
        BrowseSupport.supply("J14汽油", "440305", GD_NANSHAN);
        JobSupport.loginBySms("13820001402");

        MainActivity main = JobSupport.startApp();
        View supplyTab = fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class).getView();
        click(supplyTab.findViewById(R.id.iv_search));
        SearchActivity search = JobSupport.follow(main, SearchActivity.class);
        RecyclerView list = search.findViewById(R.id.rv_search);
        search(search, "J14柴油");
        // A page is 10 rows, newest first: 第12批 down to 第03批.
        idleUntil("the search results", () -> rowTexts(list, R.id.tv_title).size() == 10);
        List<String> titles = rowTexts(list, R.id.tv_title);
        assertEquals("J14柴油第12批", titles.get(0));
        assertEquals("J14柴油第03批", titles.get(9));
        // Only the keyword part of 第07批's title is red, as a single span.
        assertEquals(Collections.singletonList("J14柴油"), red(BrowseSupport.row(list, R.id.tv_title, "第07批")));

        SmartRefreshLayout refresh = search.findViewById(R.id.rl_refresh_layout);
        // Triggers load more as a pull at the end of the list would.
        BrowseSupport.loadMore(refresh);
        idleUntil("the second page", () -> rowTexts(list, R.id.tv_title).size() > 10);
        titles = rowTexts(list, R.id.tv_title);
        // The second page holds the remaining two; 12 distinct titles show no row was loaded
        // twice, and load more is off once the total of 12 is reached.
        assertEquals(Arrays.asList("J14柴油第02批", "J14柴油第01批"), titles.subList(10, titles.size()));
        assertEquals(12, new HashSet<>(titles).size());
        assertFalse(BrowseSupport.loadMoreOn(refresh));

        // The demand tab runs the same keyword over demand posts, replacing the rows in the same
        // list.
        click(search.findViewById(R.id.st_tab_demand));
        idleUntil("the demand results", () -> rowTexts(list, R.id.tv_title).equals(Collections.singletonList("J14柴油求购")));
        assertEquals(Collections.singletonList("J14柴油"), red(list.getChildAt(0)));

        // 私信 on a result opens the chat with its publisher
        click(list.getChildAt(0).findViewById(R.id.iv_gy_message));
        // The message icon started an activity whose data is a rong: URI with the publisher's id
        // as targetId and name as title; shadowOf reads that intent without running the activity.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals("rong", chat.getData().getScheme());
        assertEquals(publisher, chat.getData().getQueryParameter("targetId"));
        assertEquals("用户1401", chat.getData().getQueryParameter("title"));
    }
    /**
     * A post's details (text, area, author, media) from the list; its photo full screen from
     * the OSS copy; a long press saves it to the album.
     */
    @Test
    public void viewPostDetailsWithMediaAndSaveToAlbum() throws Exception {
        // loginBySms returns the user's id, the first segment of the photo's object key checked
        // below.
        String publisher = JobSupport.loginBySms("13820001501");
        // Uploads the photo, publishes the post and deletes the local copy, so the photo shown
        // later has to be loaded from the stored object.
        String blogId = BrowseSupport.supplyWithPhoto("J15带图柴油", "440305", GD_NANSHAN, "");
        JobSupport.loginBySms("13820001502");

        MainActivity main = JobSupport.startApp();
        RecyclerView list = main.findViewById(R.id.rv_supply);
        idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).contains("J15带图柴油"));
        click(BrowseSupport.row(list, R.id.tv_title, "J15带图柴油"));
        SupplyAndDemandDetailsActivity details = JobSupport.follow(main, SupplyAndDemandDetailsActivity.class);
        // The details load asynchronously; the product name appearing marks the answer.
        idleUntil("the post's details", () -> "J15带图柴油".equals(text(details, R.id.tv_product_name)));
        // The description is what publishWith sends: the product followed by ，诚信交易.
        assertEquals("J15带图柴油，诚信交易", text(details, R.id.tv_description));
        assertEquals(main.getString(R.string.supply), text(details, R.id.tv_blog_type));
        assertEquals("用户1501", text(details, R.id.tv_user_name));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_chat).getVisibility());
        // The media list is laid out so all rows exist: row 0 is the header with the area tag, row
        // 1 the photo.
        RecyclerView media = BrowseSupport.laidOut(details.findViewById(R.id.rv_details));
        assertEquals(Collections.singletonList(GD_NANSHAN), BrowseSupport.texts(media.getChildAt(0), R.id.tv_location));
        assertEquals(2, media.getChildCount()); // the header and the one photo
        // Opening the details counted one view on the server; STORE is read under its own lock, as
        // on every access in these tests.
        synchronized (StandInServer.STORE) {
            assertEquals(1, StandInServer.STORE.blogs.get(blogId).viewCount);
        }

        // Tapping the photo row opens it full screen in LookMediaActivity.
        click(media.getChildAt(1));
        LookMediaActivity look = JobSupport.follow(details, LookMediaActivity.class);
        MatrixImageView photo = look.findViewById(R.id.crop_photo_view);
        // The file on this device was deleted, so a bitmap here was loaded from the stored object.
        idleUntil("the photo from OSS", () -> photo.getBitmap() != null);
        synchronized (StandInServer.STORE) {
            boolean stored = false;
            // Object keys start with publisherId/blogId/; any key with that prefix counts.
            for (String key : StandInServer.STORE.objects.keySet()) stored |= key.startsWith(publisher + "/" + blogId + "/");
            assertTrue("the photo is in OSS", stored);
        }
        // The long press shows SaveToPhotoDialogFragment in the page fragment's child manager, not
        // the activity's.
        photo.performLongClick();
        LookMediaFragment page = fragment(look.getSupportFragmentManager(), LookMediaFragment.class);
        SaveToPhotoDialogFragment save = BrowseSupport.dialog(page.getChildFragmentManager(), SaveToPhotoDialogFragment.class);
        click(save.getView().findViewById(R.id.tv_save_photo));
        assertEquals("已保存至相册", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Text of the activity's TextView with this id; a missing view or one of another type throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A post deleted after the list was loaded: its details say so instead of showing a post. */
    @Test
    public void detailsOfADeletedPostShowTheServersMessage() {
        JobSupport.loginBySms("13820001503");
        // The post is deleted only after the list has loaded, so its row is still on screen when
        // tapped.
        String blogId = BrowseSupport.supply("J15将删除", "440305", GD_NANSHAN);
        MainActivity main = JobSupport.startApp();
        RecyclerView list = main.findViewById(R.id.rv_supply);
        idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).contains("J15将删除"));
        AtomicReference<BaseResponse<String>> deleted = new AtomicReference<>();
        HttpParams params = new HttpParams();
        params.put("blogid", blogId);
        // Deletes through the app's own API as the publisher, who is still the logged-in user; any
        // error fails the test.
        ApiDeleteMyBlogById.create().addParams(params).start(new BaseApi.ApiObserver<String>() {
            public void onAccept(Disposable d) { }
            public void onSubscribe(Disposable d) { }
            public void onNext(BaseResponse<String> r) { deleted.set(r); }
            public void onError(Throwable e) { throw new AssertionError(e); }
            public void onComplete() { }
        });
        // Nothing refreshes the list, so the stale row stays tappable.
        idleUntil("the delete", () -> deleted.get() != null);

        click(BrowseSupport.row(list, R.id.tv_title, "J15将删除"));
        SupplyAndDemandDetailsActivity details = JobSupport.follow(main, SupplyAndDemandDetailsActivity.class);
        // The details show the empty view with the server's message, and the more button is
        // hidden.
        idleUntil("the details' answer", () -> details.findViewById(R.id.fl_empty_root).getVisibility() == View.VISIBLE);
        assertEquals("该信息不存在", text(details, R.id.tv_empty));
        assertEquals(View.GONE, details.findViewById(R.id.fl_more).getVisibility());
    }

    /**
     * The operator's ad rides along with a list's first page; its banner shows on the supply and
     * 找车 tabs, and a tap opens its link in WebViewL1Activity. A post's external link opens there too.
     */
    @Test
    public void adBannerAndWebPageOpen() {
        JobSupport.loginBySms("13820001301");
        BrowseSupport.publish(1, "J13带链接", "440305", GD_NANSHAN, "", "", "", "", "", "www.example.com/oil");
        BrowseSupport.goods("J13有货", "440305", GD_NANSHAN, "440103", GD_LIWAN);
        // The ad goes straight into the server's store with no picture, linkType 2 and a web link;
        // the finally block removes it so the later start in this test runs without it.
        synchronized (StandInServer.STORE) {
            StandInServer.STORE.ads.put("ad-j13", "{\"adsTitle\":\"运费八折\",\"pic\":\"\",\"linkType\":2,\"link\":\"https://ad.example/j13\"}");
        }
        try {
            MainActivity main = JobSupport.startApp();
            RecyclerView list = main.findViewById(R.id.rv_supply);
            idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).contains("J13带链接"));
            View supplyPage = fragment(fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class)
                    .getChildFragmentManager(), com.mimerex.jieyou.ui.main.supply_and_demand.fragment.SupplyFragment.class).getView();
            com.youth.banner.Banner banner = supplyPage.findViewById(R.id.banner);
            idleUntil("the banner", () -> banner.getVisibility() == View.VISIBLE);
            // The banner's ViewPager2 keeps its pages in an internal RecyclerView, its first
            // child; that view's first child is the ad's page.
            RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
            idleUntil("the banner's page", () -> pages.getChildCount() > 0);
            click(pages.getChildAt(0));
            // The tap opens WebViewL1Activity loading the ad's link unchanged.
            WebViewL1Activity ad = JobSupport.follow(main, WebViewL1Activity.class);
            assertEquals("https://ad.example/j13", shadowOf((WebView) ad.findViewById(R.id.web_view)).getLastLoadedUrl());

            // The 找车 page shows the banner too, from the ad that came with its own first page.
            click(main.findViewById(R.id.ll_accept_for_carriage_root));
            AcceptForCarriageTypeFragment tab = fragment(main.getSupportFragmentManager(), AcceptForCarriageTypeFragment.class);
            click(tab.getView().findViewById(R.id.btn_looking_for_car));
            View carPage = fragment(tab.getChildFragmentManager(), LookingForCarFragment.class).getView();
            idleUntil("the 找车 banner", () -> carPage.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        } finally {
            synchronized (StandInServer.STORE) {
                StandInServer.STORE.ads.remove("ad-j13");
            }
        }
        // Started after the ad is removed; the post's link opens in the same WebViewL1Activity.
        MainActivity main = JobSupport.startApp();
        RecyclerView list = main.findViewById(R.id.rv_supply);
        idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).contains("J13带链接"));
        click(BrowseSupport.row(list, R.id.tv_title, "J13带链接"));
        SupplyAndDemandDetailsActivity details = JobSupport.follow(main, SupplyAndDemandDetailsActivity.class);
        idleUntil("the post's details", () -> "www.example.com/oil".equals(text(details, R.id.tv_ext_link)));
        click(details.findViewById(R.id.tv_ext_link));
        WebViewL1Activity web = JobSupport.follow(details, WebViewL1Activity.class);
        assertEquals("http://www.example.com/oil", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Paging of a list stops at the total, and a new filter starts again at the first page even after
     * the list had loaded more pages.
     */
    @Test
    public void supplyPagingStopsAtTotalAndANewFilterStartsAtPageOne() {
        // 12 supply posts: 11 in 朝阳区 (110105) published first, then one in 东城区, which leads the
        // newest-first list.
        JobSupport.loginBySms("13820001601");
        for (int i = 1; i <= 11; i++) {
            BrowseSupport.supply(String.format("JP朝阳柴油%02d", i), "110105", "北京市 - 北京市 - 朝阳区");
        }
        BrowseSupport.supply("JP东城柴油", "110101", "北京市 - 北京市 - 东城区");
        MainActivity main = JobSupport.startApp();
        RecyclerView list = main.findViewById(R.id.rv_supply);
        SmartRefreshLayout refresh = fragment(fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class)
                .getChildFragmentManager(), com.mimerex.jieyou.ui.main.supply_and_demand.fragment.SupplyFragment.class)
                .getView().findViewById(R.id.rl_refresh_layout);
        // First page: 10 rows.
        idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).size() == 10);
        // A second page is loaded so the filter below has a list beyond page 1 to reset.
        BrowseSupport.loadMore(refresh);
        idleUntil("page 2", () -> rowTexts(list, R.id.tv_title).size() > 10);

        SupplyAndDemandFragment tab = fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class);
        click(main.findViewById(R.id.iv_filter));
        click(main.findViewById(R.id.cl_filter_root));
        // Filtering to 朝阳区 must start over: the list then holds exactly 10 rows, the newest 朝阳
        // post (11) first, rather than the more than 10 rows loaded before.
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "北京市", "北京市", "朝阳区");
        click(main.findViewById(R.id.btn_save));
        idleUntil("the filtered list", () -> !rowTexts(list, R.id.tv_title).contains("JP东城柴油"));
        List<String> titles = rowTexts(list, R.id.tv_title);
        assertEquals(titles.toString(), 10, titles.size());
        assertEquals("JP朝阳柴油11", titles.get(0));
        // 11 朝阳 posts exceed one page, so load more is on; the next page adds 01 as the 11th row
        // and then turns it off.
        assertTrue(BrowseSupport.loadMoreOn(refresh));
        BrowseSupport.loadMore(refresh);
        idleUntil("the last page", () -> rowTexts(list, R.id.tv_title).size() == 11);
        assertEquals("JP朝阳柴油01", rowTexts(list, R.id.tv_title).get(10));
        assertFalse(BrowseSupport.loadMoreOn(refresh));

        // an area without posts: the empty view
        click(main.findViewById(R.id.iv_filter));
        click(main.findViewById(R.id.cl_filter_root));
        // 黄岛区 has no posts.
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "山东省", "青岛市", "黄岛区");
        click(main.findViewById(R.id.btn_save));
        // The empty view is found under the refresh layout's parent, and the refresh layout is
        // hidden while it shows.
        View page = (View) refresh.getParent();
        idleUntil("the empty view", () -> page.findViewById(R.id.fl_empty_root).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refresh.getVisibility());
    }
}
