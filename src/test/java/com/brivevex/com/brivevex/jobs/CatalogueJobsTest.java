/*
 * Walks from the home screen's service menu into the lock and housekeeping modules, then into
 * product and goods lists. Along the way it checks tile names and icons, the extras each tile's
 * intent carries, and what the lists show. home goes from WelcomeActivity through the guide to the
 * main screen. tap clicks an adapter row and returns the next started intent, which open turns
 * into the next screen. tiles names each tile's icon by matching its bitmap against the image
 * loader's memory cache for every known icon URL.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.CommodityActivity;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.activty.PlaceOrderActivity;
import com.brivevex.com.brivevex.activty.WelcomeActivity;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Issue 9, part 1: the lock and housekeeping modules, their product lists, and the goods lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CatalogueJobsTest extends AppHost {

    /**
     * Icon codes tried by tiles. A tile whose picture matches none of them is reported with icon
     * null.
     */
    private static final String[] ICONS = {"AAA", "AAB", "AAC", "AAD", "ABA", "ABB", "ABC", "Other", "HAA", "HAB", "HBA", "HBB"};

    /** The app from its launcher, through the guide, to the Home tab, with the menu icons' address saved. */
    private Activity home() throws Exception {
        launch(WelcomeActivity.class, new Intent());
        follow("the guide").findViewById(R.id.btn_guide_enter).performClick();
        Activity main = follow("the main screen");
        // home returns only once the MUNE_ICON preference is non-empty, so later tiles have an
        // address to load icons from.
        waitFor("the menu icons' address", () -> !MyPreference.getStringValue(SystemConfig.MUNE_ICON, "").isEmpty());
        return main;
    }

    private static Intent tap(Activity screen, int list, int position) {
        AdapterView<?> v = screen.findViewById(list);
        // The row must already be laid out as a child. Its position also serves as the id passed
        // to the click.
        waitFor("row " + position, () -> v.getChildCount() > position);
        v.performItemClick(v.getChildAt(position), position, position);
        // A row that starts nothing fails the test, naming its position.
        Intent next = nextStarted(5000);
        assertNotNull("nothing opened from row " + position, next);
        return next;
    }

    /** Each tile as "name icon", the icon being the server's menu icon whose picture the tile shows. */
    private static List<String> tiles(Activity screen, int grid) {
        AdapterView<?> v = screen.findViewById(grid);
        List<String> out = new ArrayList<>();
        // getChildCount counts only laid-out children, so each tile checked must be on screen.
        for (int i = 0; i < v.getChildCount(); i++) {
            ImageView image = v.getChildAt(i).findViewById(R.id.image);
            waitFor("icon " + i, () -> image.getDrawable() != null);
            String icon = null;
            // Every code is tried without stopping, so if one bitmap were cached under two codes
            // the last match would win.
            for (String code : ICONS) {
                if (MemoryCacheUtils.findCachedBitmapsForImageUri("http://203.0.113.10/Images/MenuIcon/User/" + code + ".png",
                        ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) image.getDrawable()).getBitmap())) {
                    icon = code;
                }
            }
            out.add(((TextView) v.getChildAt(i).findViewById(R.id.name)).getText() + " " + icon);
        }
        return out;
    }

    /** The screen, tile name, channelId, type and OrderType that a tile's intent carries. */
    private static String channel(Intent i) {
        // Gives, for example, ".activty.ClassifyActivity 汽车开锁 3 1 1". getShortClassName drops the
        // package, and a missing int extra reads as 0.
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("One_name") + " " + i.getIntExtra("channelId", 0)
                + " " + i.getIntExtra("type", 0) + " " + i.getIntExtra("OrderType", 0);
    }

    private static void drainStarted() {
        // Empties the application's record of started activities, so the next check sees only
        // screens started after this point.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void lockModuleShowsItsTilesAndOpensTheirChannels() throws Exception {
        Activity main = home();
        Activity module = open(tap(main, R.id.custom_view, 0));
        assertTrue(shown(module).contains("开锁换锁"));
        // The expected order is the grid's order, and each icon must belong to its tile: the third
        // tile shows AAB, not AAC.
        assertEquals(List.of("民用锁开锁 AAA", "保险柜开锁 AAC", "汽车开锁 AAB", "金融开锁 AAD"), tiles(module, R.id.gv_unlock));
        assertEquals(List.of("锁芯 ABA", "防盗门锁 ABB", "智能锁 ABC", "其他 Other"), tiles(module, R.id.gv_lock));

        // Unlock row 2 must open ClassifyActivity with channelId 3, type 1 and OrderType 1. Lock
        // row 3 must give channelId 8 and type 2.
        assertEquals(".activty.ClassifyActivity 汽车开锁 3 1 1", channel(tap(module, R.id.gv_unlock, 2)));
        assertEquals(".activty.ClassifyActivity 其他 8 2 1", channel(tap(module, R.id.gv_lock, 3)));
        // The smart-lock tile opens the commodity list instead, flagged by IsSmark "1".
        Intent smart = tap(module, R.id.gv_lock, 2);
        assertEquals(CommodityActivity.class.getName(), smart.getComponent().getClassName());
        assertEquals("1", smart.getStringExtra("IsSmark"));
    }

    @Test
    public void housekeepingModuleOpensItsCleaningLists() throws Exception {
        Activity main = home();
        Activity module = open(tap(main, R.id.custom_view, 2));
        assertTrue(shown(module).contains("家政保洁"));
        assertEquals(List.of("日常保洁 HAA", "擦玻璃 HAB"), tiles(module, R.id.gv_unlock));
        assertEquals(List.of("冰箱清洗 HBA", "油烟机清洗 HBB"), tiles(module, R.id.gv_lock));

        // Housekeeping tiles open EconClassifyActivity: channelId 2 and type 4 for the window
        // tile, and channelId 5 and type 5 for the fridge tile.
        assertEquals(".activty.EconClassifyActivity 擦玻璃 2 4 1", channel(tap(module, R.id.gv_unlock, 1)));
        Intent fridge = tap(module, R.id.gv_lock, 0);
        assertEquals(".activty.EconClassifyActivity 冰箱清洗 5 5 1", channel(fridge));
        Activity fridges = open(fridge);
        // The fridge list fills from the server, so the last service is waited for before the
        // whole text is checked.
        waitFor("the fridge services", () -> shown(fridges).contains("对开门冰箱清洗"));
        assertTrue(shown(fridges), shown(fridges).contains("冰箱清洗 | 冰箱内外清洁消毒。 | 服务类型 | 单门冰箱清洗 | ￥80元/台 | 单门、双门冰箱 | 对开门冰箱清洗"));
    }

    @Test
    public void productListsShowTheServersServicesAndLeadToTheOrderForm() throws Exception {
        Activity main = home();
        // Home row 0 opens the lock module, and its lock grid row 0 opens the lock-core list.
        Activity locks = open(tap(open(tap(main, R.id.custom_view, 0)), R.id.gv_lock, 0));
        waitFor("the lock-core services", () -> shown(locks).contains("超C级锁芯更换"));
        assertTrue(shown(locks), shown(locks).contains("锁芯 | 服务类型 | B级锁芯更换 | ￥100元/次"));
        assertEquals("http://203.0.113.10/Html/A.html", shadowOf((WebView) locks.findViewById(R.id.webview_pro)).getLastLoadedUrl());
        // The product WebView must load the server page with file access switched off.
        assertFalse(((WebView) locks.findViewById(R.id.webview_pro)).getSettings().getAllowFileAccess());
        // Choosing a service while logged out must lead to login.
        assertEquals(LoginActivity.class.getName(), tap(locks, R.id.custom_type, 0).getComponent().getClassName());

        logIn("13800000000");
        // Clears the login screen started above, so the next tap returns the module rather than
        // that leftover.
        drainStarted();
        Activity daily = open(tap(open(tap(main, R.id.custom_view, 2)), R.id.gv_unlock, 0));
        waitFor("the daily-cleaning services", () -> shown(daily).contains("日常保洁4小时"));
        assertTrue(shown(daily), shown(daily).contains("按小时计费，保洁工具可由阿姨自带。"));
        assertTrue(shown(daily), shown(daily).contains("日常保洁2.5小时 | ￥125元/次 | 适合60-80平米 | 服务时长：2.5"));
        assertEquals("http://203.0.113.10/Html/HAA.html", shadowOf((WebView) daily.findViewById(R.id.webview_pro)).getLastLoadedUrl());
        assertFalse(((WebView) daily.findViewById(R.id.webview_pro)).getSettings().getAllowFileAccess());
        // Row 1 is the 2.5-hour service. The order form must receive its code, name, price 125,
        // duration, recent-use name, type 4, OrderType 1 and a list of 5.
        Intent order = tap(daily, R.id.custom_type, 1);
        assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("HAA2 日常保洁2.5小时 125 2.5 日常保洁 4 1 5", order.getStringExtra("ChanneCode") + " " + order.getStringExtra("ChannelName")
                + " " + order.getStringExtra("TotalPrice") + " " + order.getStringExtra("TimeDuration") + " " + order.getStringExtra("recentlyUse")
                + " " + order.getIntExtra("type", 0) + " " + order.getIntExtra("OrderType", 0) + " " + ((ArrayList<?>) order.getSerializableExtra("list")).size());
    }

    @Test
    public void goodsListTheCampaignOrTheSmartLocks() throws Exception {
        Activity main = home();
        main.findViewById(R.id.ima_newCampaign).performClick();
        Activity campaign = follow("the campaign");
        waitFor("the campaign goods", () -> shown(campaign).contains("保洁体验套餐"));
        // The campaign screen's text begins with its back button and title.
        assertTrue(shown(campaign), shown(campaign).startsWith("返回 | 最新活动 | "));
        assertTrue(shown(campaign), shown(campaign).contains("换锁芯特惠 | 超C级锁芯含安装 | ￥158"));
        // Each goods list holds only its own items: no smart lock in the campaign, and no offer in
        // the smart-lock list.
        assertFalse(shown(campaign).contains("智能锁S1"));

        Activity smart = open(tap(open(tap(main, R.id.custom_view, 0)), R.id.gv_lock, 2));
        waitFor("the smart locks", () -> shown(smart).contains("密码智能锁P2"));
        assertTrue(shown(smart), shown(smart).startsWith("返回 | 智能锁 | "));
        assertTrue(shown(smart), shown(smart).contains("指纹智能锁S1 | 指纹/密码/钥匙三种开锁 | ￥1999"));
        assertFalse(shown(smart).contains("特惠"));
    }
}
