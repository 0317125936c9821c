/*
 * Drives the app's start, tab and home screens end to end under Robolectric, using helpers
 * inherited from AppHost to launch screens, follow started activities, wait on conditions and read
 * the requests recorded by server. Each test begins from statics reset by freshProcess and ends
 * with the location system properties cleared by noFix, because both would otherwise carry over
 * between tests in the same JVM. fix supplies a located city through those properties. firstStart
 * and enter walk the welcome, guide and main screens in that order, while the other helpers check
 * which activity was started, tap grid items and match request text.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.ClassifyActivity;
import com.brivevex.com.brivevex.activty.CommodityActivity;
import com.brivevex.com.brivevex.activty.DateActivity;
import com.brivevex.com.brivevex.activty.EconClassifyActivity;
import com.brivevex.com.brivevex.activty.EconModuleActivity;
import com.brivevex.com.brivevex.activty.GuideActivity;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.activty.MainActivity;
import com.brivevex.com.brivevex.activty.ModuleActivity;
import com.brivevex.com.brivevex.activty.NearByEngineerActivity;
import com.brivevex.com.brivevex.activty.QuickLocationMainActivity;
import com.brivevex.com.brivevex.activty.WelcomeActivity;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.db.Dbhelper;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.ImgLoadUtil;
import com.brivevex.com.brivevex.view.CycleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeJobsTest extends AppHost {

    /**
     * Static fields outlive a single test in the same JVM, so each test starts with ISPOSITION
     * false, tab style 1, no city and city ID "1"; the location test relies on that ID staying "1"
     * when nothing is located.
     */
    @Before
    public void freshProcess() {
        SystemConfig.ISPOSITION = false;
        SystemConfig.SHOUYE_STATE_TAB_STYPE = 1;
        MyApplication.city = null;
        MyApplication.CityID = "1";
    }

    /**
     * System properties are process-wide, so clearing all four location keys keeps a city set by
     * fix from reaching the next test's startup.
     */
    @After
    public void noFix() {
        for (String key : new String[]{"latitude", "longitude", "city", "address"}) {
            System.clearProperty("stub.location." + key);
        }
    }

    /**
     * Sets latitude 31.23, longitude 121.47, the given city and an address built from it; the
     * location test shows that coordinates without the city key leave MyApplication.city null.
     */
    private static void fix(String city) {
        System.setProperty("stub.location.latitude", "31.23");
        System.setProperty("stub.location.longitude", "121.47");
        System.setProperty("stub.location.city", city);
        System.setProperty("stub.location.address", city + "人民广场");
    }

    /**
     * A first start must go from welcome to the guide; callers that need a Context before main
     * exists, such as the database setup, use the returned guide.
     */
    private static Activity firstStart() throws Exception {
        launch(WelcomeActivity.class, new Intent());
        Activity guide = follow("the guide");
        assertTrue(guide instanceof GuideActivity);
        return guide;
    }

    /**
     * The guide's enter button must lead to MainActivity, so the order is always welcome, guide,
     * main.
     */
    private static Activity enter(Activity guide) throws Exception {
        guide.findViewById(R.id.btn_guide_enter).performClick();
        Activity main = follow("the main screen");
        assertTrue(main instanceof MainActivity);
        return main;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Compares the class of the next started intent with the expected screen; a null intent
     * becomes a null name, so a missing launch fails the assertion with both names shown instead
     * of throwing.
     */
    private static Intent opened(Class<?> screen) {
        Intent next = nextStarted(5000);
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * Passes the position as both position and id; getChildAt indexes laid-out children only, so
     * it matches the adapter position only while item 0 is the first visible row, and a child that
     * is not laid out gives null.
     */
    private static void tap(Activity screen, int grid, int position) {
        AdapterView<?> g = screen.findViewById(grid);
        g.performItemClick(g.getChildAt(position), position, position);
    }

    /**
     * True when any recorded request contains the text, so a query fragment can be checked without
     * matching the whole URL.
     */
    private boolean asked(String request) {
        return server.requests().stream().anyMatch(r -> r.contains(request));
    }

    /**
     * The first start saves the banner list and background picture before the guide is left. In
     * main the my tab shows page 2, the order tab opens login and leaves the pager on 2, and home
     * returns to 0; one back press only toasts, and a second start skips the guide.
     */
    @Test
    public void startShowsTheGuideOnceThenMainWithItsTabs() throws Exception {
        Activity guide = firstStart();
        assertFalse(MyPreference.getStringValue(SystemConfig.GETBANNER_LIST, "").isEmpty());
        assertFalse(MyPreference.getStringValue(SystemConfig.BG_PIC, "").isEmpty());
        Activity main = enter(guide);
        ViewPager pages = main.findViewById(R.id.main_viewpager);
        main.findViewById(R.id.rb_my).performClick();
        assertEquals(2, pages.getCurrentItem());
        main.findViewById(R.id.rb_order).performClick();
        opened(LoginActivity.class);
        assertEquals(2, pages.getCurrentItem());
        main.findViewById(R.id.rb_home).performClick();
        assertEquals(0, pages.getCurrentItem());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.quits_the_program), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        launch(WelcomeActivity.class, new Intent());
        assertTrue(follow("the second start") instanceof MainActivity);
    }

    /**
     * A server version of 2.0 brings up the update dialog showing that version; confirming it and
     * then the following alert starts the download.
     */
    @Test
    public void newerVersionDownloadsWithProgressAndAnUnsignedFileIsDeleted() {
        server.setApkVersion("2.0");
        launch(WelcomeActivity.class, new Intent());
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        TextView version = update.findViewById(R.id.tv_show_newvc);
        assertEquals("最新版本2.0", version.getText().toString());
        update.findViewById(R.id.bt_srue_up).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(0, () -> true);
        // The button row is hidden while the version text counts up to the Downloading string plus
        // 100%.
        View buttons = update.findViewById(R.id.layout_update_button);
        assertEquals(View.GONE, buttons.getVisibility());
        waitFor("the download", () -> version.getText().toString().equals(
                RuntimeEnvironment.getApplication().getString(R.string.Downloading) + "100%"));
        // Afterwards the APK at smlkhd/smlkhd.apk on external storage must be gone, the buttons
        // shown again, and no activity started within the short wait of 500.
        File apk = new File(Environment.getExternalStorageDirectory(), "smlkhd/smlkhd.apk");
        waitFor("the unsigned APK deleted and the choice offered again", () -> !apk.exists() && buttons.getVisibility() == View.VISIBLE);
        assertNull(nextStarted(500));
    }

    /**
     * The picture named in preferences must load through ImgLoadUtil before main opens; then the
     * main, home and login backgrounds are bitmaps and their text uses rgb(51, 51, 51), which is
     * 0xFF333333.
     */
    @Test
    public void serverThemePaintsMainHomeAndLogin() throws Exception {
        Activity guide = firstStart();
        String picture = MyPreference.getStringValue(SystemConfig.BG_PIC, "");
        waitFor("the background picture", () -> ImgLoadUtil.getBackgroundPic(picture) != null);
        Activity main = enter(guide);
        int font = Color.rgb(51, 51, 51);
        assertTrue(main.findViewById(R.id.linear_main).getBackground() instanceof BitmapDrawable);
        assertTrue(main.findViewById(R.id.ll_background_home_fg).getBackground() instanceof BitmapDrawable);
        assertEquals(font, ((TextView) main.findViewById(R.id.tv_newCampaign)).getCurrentTextColor());
        main.findViewById(R.id.rb_order).performClick();
        Activity login = follow("login");
        assertTrue(login.findViewById(R.id.ll_background).getBackground() instanceof BitmapDrawable);
        assertEquals(font, ((TextView) login.findViewById(R.id.tv_login)).getCurrentTextColor());
    }

    /**
     * Without location properties, main leaves city null, the ID at "1" and no saved city
     * preference.
     */
    @Test
    public void locationFixSetsTheCityAndItsIdOnlyWhenThereIsOne() {
        launch(MainActivity.class, new Intent());
        runUntil(1000, () -> false);
        assertNull(MyApplication.city);
        assertEquals("1", MyApplication.CityID);
        assertEquals("", MyPreference.getStringValue("city", ""));
        // Tapping the located-city label with no city ends the picker with RESULT_CANCELED.
        Activity locating = launch(QuickLocationMainActivity.class, new Intent());
        locating.findViewById(R.id.tv_city_location).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(locating).getResultCode());
        System.setProperty("stub.location.latitude", "31.23");
        System.setProperty("stub.location.longitude", "121.47");
        launch(MainActivity.class, new Intent());
        runUntil(1000, () -> false);
        assertNull(MyApplication.city);

        // With a full fix for 上海市, main stores the city in MyApplication and in the city
        // preference, and the ID the server gives for it, "2".
        fix("上海市");
        launch(MainActivity.class, new Intent());
        waitFor("the city's ID", () -> "2".equals(MyApplication.CityID));
        assertEquals("上海市", MyApplication.city);
        assertEquals("上海市", MyPreference.getStringValue("city", ""));
    }

    /**
     * The saved city and the two database rows, 擦玻璃 updated with 1 and 汽车开锁 with 3, must be
     * written before enter so main finds them when created.
     */
    @Test
    public void homeShowsCityBannersCampaignServicesAndRecentlyUsed() throws Exception {
        Activity guide = firstStart();
        MyPreference.setStringValue("city", "北京市");
        Dbhelper db = new Dbhelper(guide, "brivevex.db", null, 1);
        db.update(guide, "擦玻璃", 1);
        db.update(guide, "汽车开锁", 3);
        Activity main = enter(guide);
        assertEquals(main.getString(R.string.door), text(main, R.id.tvBaseTitle));
        assertEquals("北京市", text(main, R.id.title_left));
        CycleImageView banners = main.findViewById(R.id.cycle_view);
        assertEquals(3, ((ViewPager) banners.getChildAt(0)).getAdapter().getCount());

        // The campaign image opens CommodityActivity with IsSmark "0"; grid items 0 and 2 open
        // ModuleActivity and EconModuleActivity, while item 1 only toasts.
        main.findViewById(R.id.ima_newCampaign).performClick();
        assertEquals("0", opened(CommodityActivity.class).getStringExtra("IsSmark"));
        tap(main, R.id.custom_view, 0);
        opened(ModuleActivity.class);
        tap(main, R.id.custom_view, 2);
        opened(EconModuleActivity.class);
        tap(main, R.id.custom_view, 1);
        waitFor("a toast", () -> main.getString(R.string.please_look_forward).equals(ShadowToast.getTextOfLatestToast()));

        // The row updated with 3, 汽车开锁, is listed first; it opens ClassifyActivity by name, and
        // the second row opens EconClassifyActivity with type 4.
        AdapterView<?> recent = main.findViewById(R.id.recently_custom_view);
        assertTrue(shown(main).contains("汽车开锁 | 擦玻璃"));
        recent.getChildAt(0).performClick();
        assertEquals("汽车开锁", opened(ClassifyActivity.class).getStringExtra("One_name"));
        recent.getChildAt(1).performClick();
        assertEquals(4, opened(EconClassifyActivity.class).getIntExtra("type", 0));
    }

    /**
     * A fix for 广州市 gives ID "3". The city title starts the picker for a result, which Robolectric
     * does not deliver by itself, so the test opens the intent and feeds the picker's result to
     * main with receiveResult.
     */
    @Test
    public void chosenCityGoesHomeAndIntoProductEngineerAndScheduleRequests() throws Exception {
        fix("广州市");
        Activity main = enter(firstStart());
        waitFor("the located city's ID", () -> "3".equals(MyApplication.CityID));
        main.findViewById(R.id.title_left).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity cities = open(pick);
        assertTrue(cities instanceof QuickLocationMainActivity);
        AdapterView<?> list = cities.findViewById(R.id.listInfo);
        // Picking item 1 of the three cities finishes the picker; main then shows 上海市, asks
        // GetCityByName and stores ID "2".
        waitFor("the cities", () -> list.getCount() == 3);
        assertEquals("广州市", text(cities, R.id.tv_city_location));
        tap(cities, R.id.listInfo, 1);
        assertTrue(cities.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海市", text(main, R.id.title_left));
        waitFor("Home asking for the city's ID", () -> asked("GetCityByName?City=上海市"));
        waitFor("the city's ID", () -> "2".equals(MyApplication.CityID));

        // The new ID must then appear in the product, engineer and schedule requests.
        main.findViewById(R.id.ima_newCampaign).performClick();
        follow("the products");
        waitFor("the products of the city", () -> asked("GetSMLProductByChannel?CityID=2&"));
        Activity engineers = launch(NearByEngineerActivity.class, new Intent(main, NearByEngineerActivity.class)
                .putExtra("address_id", "1").putExtra("ChanneCode", "AAA1").putExtra("X", 121.47).putExtra("Y", 31.23));
        waitFor("the engineers of the city", () -> shown(engineers).contains("陈师傅"));
        assertTrue(asked("&CityID=2&ChannelCode=AAA1"));
        launch(DateActivity.class, new Intent(main, DateActivity.class).putExtra("time", 1.0)
                .putExtra("ChannelName", "普通防盗门开锁").putExtra("ChanneCode", "AAA1").putExtra("Type", 1));
        waitFor("the schedule of the city", () -> asked("&cityId=2"));

        main.findViewById(R.id.title_left).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity again = open(pick);
        AdapterView<?> cityList = again.findViewById(R.id.listInfo);
        waitFor("the cities", () -> cityList.getCount() == 3);
        // With the server stopped before item 2 is picked, no ID can be fetched, and main keeps
        // 上海市 on the title and in MyApplication with ID "2".
        server.stop();
        tap(again, R.id.listInfo, 2);
        shadowOf(main).receiveResult(pick, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        waitFor("the city kept for want of its ID", () -> "上海市".equals(text(main, R.id.title_left)));
        assertEquals("上海市", MyApplication.city);
        assertEquals("2", MyApplication.CityID);
    }
}
