package com.mimerex.jieyou;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimerex.jieyou.ui.main.MainActivity;
import com.mimerex.jieyou.ui.main.supply_and_demand.SupplyAndDemandFragment;
import com.mimerex.jieyou.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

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
        assertEquals("广东省", ((android.widget.TextView) main.findViewById(R.id.tv_please_choose)).getText().toString());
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
}
