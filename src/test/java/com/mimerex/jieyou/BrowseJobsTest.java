package com.mimerex.jieyou;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.accept_for_carriage.AcceptForCarriageTypeFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.fragment.LookingForCarFragment;
import com.mimerex.jieyou.ui.main.accept_for_carriage.fragment.LookingForGoodsFragment;
import com.mimerex.jieyou.ui.main.publish.fragment.ChooseCarInfoDialog;
import com.mimerex.jieyou.ui.main.supply_and_demand.SupplyAndDemandFragment;
import com.mimerex.jieyou.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;

import static com.mimerex.jieyou.BrowseSupport.rowTexts;
import static com.mimerex.jieyou.JobSupport.click;
import static com.mimerex.jieyou.JobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 9-15: browsing, filtering and searching posts, the ad banner, a post's details and media. */
@RunWith(AppTestRunner.class)
public class BrowseJobsTest {

    private static final String GD_NANSHAN = "广东省 - 深圳市 - 南山区";
    private static final String GD_LIWAN = "广东省 - 广州市 - 荔湾区";
    private static final String SD_LIXIA = "山东省 - 济南市 - 历下区";

    private static <F extends Fragment> F fragment(FragmentManager fm, Class<F> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Job 9: the supply list shows every user's supply posts, newest first; an origin area narrows it. */
    @Test
    public void job9_browseSupplyAndFilterByOriginArea() {
        JobSupport.loginBySms("13820000901");
        BrowseSupport.supply("J9深圳柴油", "440305", GD_NANSHAN);
        BrowseSupport.supply("J9济南煤油", "370102", SD_LIXIA);
        JobSupport.loginBySms("13820000902");
        BrowseSupport.supply("J9广州汽油", "440103", GD_LIWAN);
        BrowseSupport.demand("J9求购柴油", "440305", GD_NANSHAN);

        MainActivity main = JobSupport.startApp();
        RecyclerView list = main.findViewById(R.id.rv_supply);
        idleUntil("the supply list", () -> rowTexts(list, R.id.tv_title).contains("J9深圳柴油"));
        List<String> titles = rowTexts(list, R.id.tv_title);
        assertEquals(titles.toString(), 0, titles.indexOf("J9广州汽油"));
        assertEquals(1, titles.indexOf("J9济南煤油"));
        assertEquals(2, titles.indexOf("J9深圳柴油"));
        assertFalse(titles.contains("J9求购柴油"));
        assertEquals("用户0902", BrowseSupport.texts(BrowseSupport.row(list, R.id.tv_title, "J9广州汽油"), R.id.tv_user_name).get(0));

        // 筛选 → 所在地区 → 广东省 / 全省 → 保存
        SupplyAndDemandFragment tab = fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class);
        click(main.findViewById(R.id.iv_filter));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_filter_root).getVisibility());
        click(main.findViewById(R.id.cl_filter_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        assertEquals("广东省", ((TextView) main.findViewById(R.id.tv_please_choose)).getText().toString());
        click(main.findViewById(R.id.btn_save));
        idleUntil("the filtered supply list", () -> !rowTexts(list, R.id.tv_title).contains("J9济南煤油"));
        titles = rowTexts(list, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("J9广州汽油") && titles.contains("J9深圳柴油"));
        assertEquals("440000", SpUtil.getInstance(main).getSupplyAreaCode());
        assertTrue(main.findViewById(R.id.iv_filter).isSelected());

        // 清空: the whole supply list again
        click(main.findViewById(R.id.iv_filter));
        click(main.findViewById(R.id.btn_clear));
        idleUntil("the unfiltered supply list", () -> rowTexts(list, R.id.tv_title).contains("J9济南煤油"));
        assertFalse(main.findViewById(R.id.iv_filter).isSelected());
        assertEquals("", SpUtil.getInstance(main).getSupplyAreaCode());
    }
    /** Job 10: the demand tab shows demand posts only; a delivery area (a city) narrows it. */
    @Test
    public void job10_browseDemandAndFilterByDeliveryArea() {
        JobSupport.loginBySms("13820001001");
        BrowseSupport.demand("J10求购南山柴油", "440305", GD_NANSHAN);
        BrowseSupport.demand("J10求购历下汽油", "370102", SD_LIXIA);
        JobSupport.loginBySms("13820001002");
        BrowseSupport.demand("J10求购深圳燃料油", "440300", "广东省 - 深圳市");
        BrowseSupport.supply("J10深圳供应", "440305", GD_NANSHAN);

        MainActivity main = JobSupport.startApp();
        click(main.findViewById(R.id.btn_demand));
        RecyclerView list = main.findViewById(R.id.rv_demand);
        idleUntil("the demand list", () -> rowTexts(list, R.id.tv_title).contains("J10求购南山柴油"));
        List<String> titles = rowTexts(list, R.id.tv_title);
        assertEquals(titles.toString(), 0, titles.indexOf("J10求购深圳燃料油"));
        assertTrue(titles.contains("J10求购历下汽油"));
        assertFalse(titles.contains("J10深圳供应"));

        // 筛选 → 交货地区 → 广东省 / 深圳市 / 全市 → 保存
        SupplyAndDemandFragment tab = fragment(main.getSupportFragmentManager(), SupplyAndDemandFragment.class);
        click(main.findViewById(R.id.iv_filter));
        assertEquals(main.getString(R.string.delivery_area), ((TextView) main.findViewById(R.id.tv_filter_title)).getText().toString());
        click(main.findViewById(R.id.cl_filter_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "深圳市", "全市");
        assertEquals("广东省 - 深圳市", ((TextView) main.findViewById(R.id.tv_please_choose)).getText().toString());
        click(main.findViewById(R.id.btn_save));
        idleUntil("the filtered demand list", () -> !rowTexts(list, R.id.tv_title).contains("J10求购历下汽油"));
        titles = rowTexts(list, R.id.tv_title);
        assertTrue(titles.toString(), titles.contains("J10求购南山柴油") && titles.contains("J10求购深圳燃料油"));
        assertEquals("440300", SpUtil.getInstance(main).getDemandAreaCode());
        assertEquals("", SpUtil.getInstance(main).getSupplyAreaCode());

        // the saved area holds on the next start
        MainActivity again = JobSupport.startApp();
        click(again.findViewById(R.id.btn_demand));
        RecyclerView list2 = again.findViewById(R.id.rv_demand);
        idleUntil("the demand list after a restart", () -> rowTexts(list2, R.id.tv_title).contains("J10求购南山柴油"));
        assertFalse(rowTexts(list2, R.id.tv_title).contains("J10求购历下汽油"));
        assertTrue(again.findViewById(R.id.iv_filter).isSelected());
    }

    private static List<String> subtitles(RecyclerView list) {
        return rowTexts(list, R.id.tv_subtitle);
    }

    private static boolean anyContains(List<String> texts, String part) {
        for (String t : texts) if (t.contains(part)) return true;
        return false;
    }

    /**
     * Job 11: 找车 lists the 我有货 posts (type 3) and filters them by route and vehicle type. The
     * 我有货 form has no vehicle type, so a vehicle type finds none of the posts the app makes.
     */
    @Test
    public void job11_browseLookingForCarAndFilterByRouteAndVehicle() {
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
        RecyclerView list = fragment(tab.getChildFragmentManager(), LookingForCarFragment.class).getView().findViewById(R.id.rv_look_for_car);
        idleUntil("the 找车 list", () -> anyContains(subtitles(list), "J11南山至朝阳柴油"));
        List<String> rows = subtitles(list);
        assertTrue(rows.toString(), anyContains(rows, "J11历下至荔湾汽油") && anyContains(rows, "J11荔湾至东城沥青"));
        assertFalse(anyContains(rows, "J11空车"));
        String title = rowTitle(list, "J11南山至朝阳柴油");
        assertTrue(title, title.startsWith("深圳市 - 南山区（广东省）") && title.contains("北京市 - 朝阳区（北京市）"));

        // route: 广东省 → 北京市
        click(root.findViewById(R.id.iv_filter));
        click(root.findViewById(R.id.cl_start_location_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        click(root.findViewById(R.id.cl_destination_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "北京市", "全省");
        click(root.findViewById(R.id.btn_save));
        idleUntil("the 找车 list by route", () -> !anyContains(subtitles(list), "J11历下至荔湾汽油"));
        rows = subtitles(list);
        assertTrue(rows.toString(), anyContains(rows, "J11南山至朝阳柴油") && anyContains(rows, "J11荔湾至东城沥青"));
        assertEquals("440000", SpUtil.getInstance(main).getLookingForCarPlaceOfDepartureCode());
        assertEquals("110000", SpUtil.getInstance(main).getLookingForCarDestinationCode());

        // vehicle type 油罐车 (the server's truck list), kept with the route
        click(root.findViewById(R.id.iv_filter));
        assertEquals("广东省", ((TextView) root.findViewById(R.id.tv_please_choose_start_location)).getText().toString());
        click(root.findViewById(R.id.cl_car_info_root));
        ChooseCarInfoDialog cars = BrowseSupport.dialog(tab.getChildFragmentManager(), ChooseCarInfoDialog.class);
        BrowseSupport.pick(cars, R.id.rv_car_style, "油罐车");
        click(cars.getView().findViewById(R.id.btn_sure));
        assertEquals("油罐车", ((TextView) root.findViewById(R.id.tv_please_choose_car_info)).getText().toString());
        click(root.findViewById(R.id.btn_save));
        assertEquals("T01", SpUtil.getInstance(main).getCarOrBoardTypeCode());
        idleUntil("the 找车 list by route and vehicle", () -> !anyContains(subtitles(list), "J11南山至朝阳柴油"));
        assertFalse(anyContains(subtitles(list), "J11荔湾至东城沥青"));

        // 清空
        click(root.findViewById(R.id.iv_filter));
        click(root.findViewById(R.id.btn_clear));
        idleUntil("the whole 找车 list", () -> anyContains(subtitles(list), "J11历下至荔湾汽油"));
        assertEquals("", SpUtil.getInstance(main).getCarOrBoardTypeCode());
        assertFalse(root.findViewById(R.id.iv_filter).isSelected());
    }

    private static String rowTitle(RecyclerView list, String subtitlePart) {
        View row = BrowseSupport.row(list, R.id.tv_subtitle, subtitlePart);
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Job 12: 找货 (the tab shown first) lists the 我有车 posts (type 4) with their vehicle; a route narrows it. */
    @Test
    public void job12_browseLookingForGoodsAndFilterByRoute() {
        JobSupport.loginBySms("13820001201");
        BrowseSupport.vehicle("J12南山空车", "T01", "油罐车", "440305", GD_NANSHAN, "110105", "北京市 - 北京市 - 朝阳区");
        JobSupport.loginBySms("13820001202");
        BrowseSupport.vehicle("J12市南空船", "B01", "油船", "370202", "山东省 - 青岛市 - 市南区", "440103", GD_LIWAN);
        BrowseSupport.goods("J12有货", "370202", "山东省 - 青岛市 - 市南区", "440103", GD_LIWAN);

        MainActivity main = JobSupport.startApp();
        click(main.findViewById(R.id.ll_accept_for_carriage_root));
        AcceptForCarriageTypeFragment tab = fragment(main.getSupportFragmentManager(), AcceptForCarriageTypeFragment.class);
        View root = tab.getView();
        assertTrue(root.findViewById(R.id.btn_looking_for_goods).isSelected());
        RecyclerView list = fragment(tab.getChildFragmentManager(), LookingForGoodsFragment.class).getView().findViewById(R.id.rv_supply);
        idleUntil("the 找货 list", () -> anyContains(subtitles(list), "J12南山空车"));
        assertTrue(anyContains(subtitles(list), "J12市南空船"));
        assertFalse(anyContains(subtitles(list), "J12有货"));
        View ship = BrowseSupport.row(list, R.id.tv_subtitle, "J12市南空船");
        assertEquals(Collections.singletonList("油船"), BrowseSupport.texts(ship, R.id.tv_location));
        assertEquals(main.getString(R.string.looking_for_goods), ((TextView) ship.findViewById(R.id.tv_blog_type)).getText().toString());

        // route: 山东省 / 青岛市 / 市南区 → 广东省
        click(root.findViewById(R.id.iv_filter));
        assertEquals(View.GONE, root.findViewById(R.id.cl_car_info_root).getVisibility());
        click(root.findViewById(R.id.cl_start_location_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "山东省", "青岛市", "市南区");
        click(root.findViewById(R.id.cl_destination_root));
        BrowseSupport.pickArea(tab.getChildFragmentManager(), "广东省", "全省");
        click(root.findViewById(R.id.btn_save));
        idleUntil("the 找货 list by route", () -> !anyContains(subtitles(list), "J12南山空车"));
        assertTrue(anyContains(subtitles(list), "J12市南空船"));
        assertEquals("370202", SpUtil.getInstance(main).getLookingForGoodsPlaceOfDepartureCode());
        // the 找车 tab keeps its own (empty) filter
        assertEquals("", SpUtil.getInstance(main).getLookingForCarPlaceOfDepartureCode());
    }
}
