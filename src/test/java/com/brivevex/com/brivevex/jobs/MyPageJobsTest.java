/*
 * Opens each entry of MainActivity's My tab and checks the screen behind it. The entries covered
 * are settings (cache size, clearing, version offers), help, about (service call, feedback),
 * messages, the price table, the title-bar quick menu, and the local photo and camera-or-album
 * pickers. fromMyPage launches MainActivity, switches to the My tab, clicks the given entry and
 * takes the started screen. The @Before method resets two statics first, so the order tests run in
 * cannot change which tab or state they start from.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.LocalPhotoActivity;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.activty.MainActivity;
import com.brivevex.com.brivevex.activty.SelectCarmarOrPhoto;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.config.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 7, part 2: the screens reached from the My page. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest extends AppHost {

    private static final String MOBILE = "13800000000";

    /** The statics a new process starts with (other tests in this JVM may have changed them). */
    @Before
    public void freshProcess() {
        // Both statics are plain fields shared across the JVM, so each test sets them back before
        // launching anything.
        SystemConfig.SHOUYE_STATE_TAB_STYPE = 1;
        MyApplication.flag = 0;
    }

    private Activity fromMyPage(int entry) throws ClassNotFoundException {
        // The entry views live on the My tab's page, so rb_my is clicked before the entry.
        MainActivity main = launch(MainActivity.class, new Intent());
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(entry).performClick();
        return follow("entry of the My page");
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so the equality checks fail
        // instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowTheCacheSizeAndClearIt() throws Exception {
        // Writing 4096 bytes into the cache directory makes the size non-zero before the settings
        // screen reads it.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity settings = fromMyPage(R.id.tv_setting);
        // Settings checks the version on entry, and with the server on the app's version it must
        // toast that the app is up to date.
        waitFor("the version answer", () -> "已是最新版本".equals(toast()));
        TextView size = settings.findViewById(R.id.tv_show_csize);
        assertFalse(size.getText().toString().equals("0K"));

        settings.findViewById(R.id.ll_clean_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_exit_sure).performClick();
        // A condition that never holds makes runUntil run its full 200 before the results of
        // clearing are checked.
        runUntil(200, () -> false);
        assertEquals("0K", size.getText().toString());
        // Confirming must delete the cached file, show "0K" and close the dialog.
        assertFalse(cached.exists());
        assertFalse(confirm.isShowing());
        assertEquals("缓存已清除", toast());

        settings.findViewById(R.id.ll_clean_cache).performClick();
        runUntil(200, () -> false);
        // With nothing left to clear, a second click must only toast that there is no cache.
        assertEquals("暂无缓存", toast());
    }

    @Test
    public void settingsOfferTheServersNewerVersion() throws Exception {
        // Server version 2.0 against the app's shown 1.0 must make settings offer the update on
        // entry, instead of the up-to-date toast.
        server.setApkVersion("2.0");
        Activity settings = fromMyPage(R.id.tv_setting);
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_show_cversion)).getText().toString());
        // The offer dialog is recognised by having a tv_show_newvc view.
        waitFor("the offer on entry", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_newvc) != null);
        assertFalse("已是最新版本".equals(toast()));
        // Each check clicks the update row again, so the click repeats until an offer dialog is
        // showing.
        waitFor("the update offer", () -> {
            settings.findViewById(R.id.ll_update_version).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.tv_show_newvc) != null;
        });
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_newvc);
        assertEquals("最新版本：2.0", offer.getText().toString());
    }

    @Test
    public void helpPageAndAboutCallsTheService() throws Exception {
        Activity help = fromMyPage(R.id.tv_help);
        assertEquals("http://203.0.113.10/Html/UseHelp.html",
                shadowOf((WebView) help.findViewById(R.id.webview_pro)).getLastLoadedUrl());
        help.findViewById(R.id.btnBaseLeftLayout).performClick();
        // The title bar's left button finishes the help page.
        assertTrue(help.isFinishing());

        Activity about = fromMyPage(R.id.tv_about_us);
        about.findViewById(R.id.layout_service_tell).performClick();
        Intent call = nextStarted(1000);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The about screen dials with ACTION_CALL and a tel: Uri for the service number.
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndGoesOutWithTheMobile() throws Exception {
        logIn(MOBILE);
        Activity about = fromMyPage(R.id.tv_about_us);
        about.findViewById(R.id.btnBaseRightLayout).performClick();
        Activity feedback = follow("feedback");

        feedback.findViewById(R.id.response_btn).performClick();
        runUntil(200, () -> false);
        // Submitting empty content must be refused with a toast before anything is sent.
        assertEquals("请输入反馈内容", toast());

        ((EditText) feedback.findViewById(R.id.response_content)).setText("锁芯有点紧");
        feedback.findViewById(R.id.response_btn).performClick();
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        // The server must hold this feedback text under the logged-in mobile.
        assertEquals(MOBILE, server.feedbackMobile("锁芯有点紧"));
    }

    @Test
    public void messagesAreFetchedOnceShownByTypeAndDeleted() throws Exception {
        logIn(MOBILE);
        Activity news = fromMyPage(R.id.tv_news);
        // The default tab shows order messages and hides the service message until its tab is
        // chosen.
        waitFor("the messages", () -> shown(news).contains("李师傅已接单。"));
        assertTrue(shown(news).contains("您的开锁订单已提交"));
        assertFalse(shown(news).contains("春季换锁芯特惠活动开始啦！"));

        news.findViewById(R.id.rbt_service).performClick();
        waitFor("the service tab", () -> shown(news).contains("春季换锁芯特惠活动开始啦！"));
        assertFalse(shown(news).contains("李师傅已接单。"));
        ((ListView) news.findViewById(R.id.mlistview)).getChildAt(0).findViewById(R.id.layout_delete).performClick();
        waitFor("the deleted row gone", () -> !shown(news).contains("春季换锁芯特惠活动开始啦！"));

        Activity again = fromMyPage(R.id.tv_news);
        // Reopening waits 2000 so any new fetch can finish. The order messages must still show,
        // and the deleted one must not come back.
        runUntil(2000, () -> false);
        assertTrue(shown(again).contains("李师傅已接单。"));
        again.findViewById(R.id.rbt_service).performClick();
        runUntil(200, () -> false);
        assertFalse(shown(again).contains("春季换锁芯特惠活动开始啦！"));
    }

    @Test
    public void priceTableFromTheMyPage() throws Exception {
        Activity prices = fromMyPage(R.id.tv_price);
        assertEquals("http://203.0.113.10/Html/PriceTable.html",
                shadowOf((WebView) prices.findViewById(R.id.webview_price)).getLastLoadedUrl());
    }

    private Intent quickNav(Activity screen, int menu, int item) {
        // Opens the title-bar popup, clicks the item, checks that the popup closed, and returns
        // the intent that was started.
        screen.findViewById(menu).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(item).performClick();
        assertFalse(pop.isShowing());
        return nextStarted(1000);
    }

    @Test
    public void quickNavFromTheTitleBarMenus() throws Exception {
        MainActivity home = launch(MainActivity.class, new Intent());
        AdapterView<?> services = home.findViewById(R.id.custom_view);
        services.performItemClick(services.getChildAt(0), 0, 0);
        Activity locks = follow("lock opening");
        // Logged out, the order item leads to login, and back on the login screen finishes it.
        Activity login = open(quickNav(locks, R.id.iv_have_new_information, R.id.dingdan));
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        Activity main = open(quickNav(locks, R.id.iv_have_new_information, R.id.shouye));
        // The home item must open MainActivity with the home tab checked.
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());

        Activity settings = fromMyPage(R.id.tv_setting);
        assertEquals(LoginActivity.class.getName(), quickNav(settings, R.id.btnBaseRightLayout, R.id.dingdan).getComponent().getClassName());
        // Logged out, the order item still opens login, while onekey_makeorder dials the service
        // number.
        assertEquals("tel:4000000000", quickNav(settings, R.id.btnBaseRightLayout, R.id.onekey_makeorder).getDataString());

        logIn(MOBILE);
        // Once logged in, each menu item opens MainActivity with its own tab checked.
        main = open(quickNav(settings, R.id.btnBaseRightLayout, R.id.dingdan));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_order)).isChecked());
        main = open(quickNav(settings, R.id.btnBaseRightLayout, R.id.wode));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_my)).isChecked());
        main = open(quickNav(settings, R.id.btnBaseRightLayout, R.id.shouye));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
    }

    @Test
    public void localPhotoPickerReturnsThePickedPhoto() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/lock.jpg");
        photo.getParentFile().mkdirs();
        new FileOutputStream(photo).close();
        // An empty file under DCIM is registered with the media provider through
        // MediaStore.scanFile, so the picker can list it.
        MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), photo);
        LocalPhotoActivity none = launch(LocalPhotoActivity.class, new Intent());
        none.findViewById(R.id.btnBaseRightLayout).performClick();
        assertTrue(none.isFinishing());
        // Confirming with nothing picked must finish with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        LocalPhotoActivity picker = launch(LocalPhotoActivity.class, new Intent());
        GridView grid = picker.findViewById(R.id.gtidview);
        // The grid must show exactly one photo, the file scanned above.
        waitFor("the photo grid", () -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        picker.findViewById(R.id.btnBaseRightLayout).performClick();
        assertTrue(picker.isFinishing());
        // Picking it and confirming must return PHOTO_CODE, with the file path under imagepath.
        assertEquals(LocalPhotoActivity.PHOTO_CODE, shadowOf(picker).getResultCode());
        assertEquals(photo.getPath(), shadowOf(picker).getResultIntent().getStringExtra("imagepath"));
    }

    @Test
    public void cameraOrAlbumSheetReturnsTheChoice() {
        SelectCarmarOrPhoto sheet = launch(SelectCarmarOrPhoto.class, new Intent());
        sheet.findViewById(R.id.photo).performClick();
        assertTrue(sheet.isFinishing());
        // Choosing the album finishes the sheet with PHOTO_RESULTCODE as its result code.
        assertEquals(SelectCarmarOrPhoto.PHOTO_RESULTCODE, shadowOf(sheet).getResultCode());
    }
}
