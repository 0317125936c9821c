/*
 * Drives the account screens end to end under Robolectric against the inherited server. The flows
 * covered are SMS login, token renewal, the personal centre, photo upload from album or camera,
 * phone change, and vouchers. Tests move between screens by clicking and taking the activity
 * started next. They then assert on shown texts, toasts, WebView URLs and what the image loader
 * cached. myPage stores the MainActivity controller in main, and settings and header read the My
 * page fragment from it. After a change, the tests pause and resume main before reading the page
 * again.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.ChangePhonenum;
import com.brivevex.com.brivevex.activty.LoginActivity;
import com.brivevex.com.brivevex.activty.MainActivity;
import com.brivevex.com.brivevex.activty.PersonalCenterActivity;
import com.brivevex.com.brivevex.activty.SettingUserheadImage;
import com.brivevex.com.brivevex.activty.VouchersActivity;
import com.brivevex.com.brivevex.config.SystemConfig;
import com.brivevex.com.brivevex.fragment.SettingsFragment;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.view.CheckView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

/** Issue 7, part 1: login, token refresh, the My page's header, photo, phone and vouchers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHost {
    private static final String MOBILE = "13800000000";
    /**
     * Base of every expected WebView and image URL. showsPhoto looks cached bitmaps up under it
     * followed by a path.
     */
    private static final String HOST = "http://203.0.113.10";

    /**
     * Set by myPage. settings, header and the pause-resume steps dereference it, so calling them
     * before myPage throws NullPointerException.
     */
    private ActivityController<MainActivity> main;

    @Test
    public void loginBySmsCodeShowsTheUserOnTheMyPage() throws Exception {
        myPage().findViewById(R.id.tv_login).performClick();
        LoginActivity login = (LoginActivity) follow("login");
        login.findViewById(R.id.userAgreement).performClick();
        Activity agreement = follow("user agreement");
        assertTrue(shown(agreement).contains("用户协议"));
        assertEquals(HOST + "/Html/UserAgreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webview_agreement)).getLastLoadedUrl());
        login.findViewById(R.id.hideAgreement).performClick();
        assertTrue(shown(follow("privacy")).contains("隐私声明"));

        TextView send = login.findViewById(R.id.login_yanzh);
        // Ten digits is one short of a valid number, so this must be refused with a toast before
        // any code is sent.
        type(login, R.id.login_tel, "1380000000");
        send.performClick();
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.login_tel, MOBILE);
        send.performClick();
        // A valid number must disable the send button and turn its text into a countdown ending in
        // 秒后重发.
        waitFor("the countdown", () -> !send.isEnabled() && send.getText().toString().endsWith("秒后重发"));
        assertEquals("验证码已发送", toast());

        String code = server.smsCode(MOBILE);
        // Builds a wrong code by keeping the first five characters and replacing the sixth: '0'
        // becomes '1' and anything else becomes '0'. For example, 123456 becomes 123450, so it
        // always differs from the real code.
        type(login, R.id.login_mima, code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        login.findViewById(R.id.login_ok).performClick();
        // The refusal toast is waited for rather than read once, since it appears only after the
        // login attempt is answered.
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.login_mima, code);
        login.findViewById(R.id.login_ok).performClick();
        // A successful login finishes LoginActivity, which is the signal to continue.
        waitFor("the login", login::isFinishing);

        // Pausing and resuming MainActivity makes the My page show the now logged-in user before
        // header reads it.
        main.pause().resume();
        // header joins name, phone and balance with " | ".
        assertEquals("测试用户 | 13800000000 | 50元", header());
        waitFor("the photo", () -> showsPhoto(settings().findViewById(R.id.userimage), "/Images/Head/m1.png"));
    }

    @Test
    public void screensOfALoggedInUserGetANewToken() throws Exception {
        logIn(MOBILE);
        // The token left by logIn must be replaced once a logged-in screen opens.
        String first = MyPreference.getStringValue("token", "");
        launch(PersonalCenterActivity.class, new Intent());
        waitFor("a new token", () -> !first.equals(MyPreference.getStringValue("token", "")));
        String second = MyPreference.getStringValue("token", "");
        // A fresh My page must renew the token again, replacing the one the personal centre
        // obtained.
        myPage();
        waitFor("another token", () -> !second.equals(MyPreference.getStringValue("token", "")));
        // After both renewals no further screen may start, so a valid token must not lead to
        // login.
        assertNull("a screen opened", nextStarted(1000));
    }

    @Test
    public void aTokenTheServerRefusesSendsTheUserToLogin() {
        logIn(MOBILE);
        // A token the server does not accept must send the user to LoginActivity with the expiry
        // toast.
        MyPreference.setStringValue("token", "expired");
        launch(PersonalCenterActivity.class, new Intent());
        Intent next = nextStarted(10000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", toast());
        // isdefult must now read false. The lookup's default of true means it was stored as false,
        // not merely removed.
        assertFalse(MyPreference.getBooleanValue("isdefult", true));
    }

    @Test
    public void personalCentreShowsTheUserAndOpensPhotoAndPhone() throws Exception {
        logIn(MOBILE);
        Activity centre = personalCentre();
        // Title, name and phone must appear in this order in the centre's text.
        assertTrue(shown(centre).contains("个人中心 | 测试用户 | 13800000000"));
        waitFor("the photo", () -> showsPhoto(centre.findViewById(R.id.iv_personal_head), "/Images/Head/m1.png"));
        centre.findViewById(R.id.tv_personal_set_head).performClick();
        // The set-photo and change-phone entries must start SettingUserheadImage and
        // ChangePhonenum respectively.
        assertEquals(SettingUserheadImage.class.getName(), nextStarted(1000).getComponent().getClassName());
        centre.findViewById(R.id.tv_personal_change_phone).performClick();
        assertEquals(ChangePhonenum.class.getName(), nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void photoFromTheAlbumOrTheCameraIsUploadedAndShowsOnTheMyPage() throws Exception {
        logIn(MOBILE);
        personalCentre().findViewById(R.id.tv_personal_set_head).performClick();
        Activity set = follow("set photo");
        GridView men = set.findViewById(R.id.gridview_nan);
        GridView women = set.findViewById(R.id.gridview_nv);
        // Both preset grids must show their three photos before the album path is tried.
        waitFor("the preset photos", () -> men.getCount() == 3 && women.getCount() == 3);

        set.findViewById(R.id.photo).performClick();
        ShadowActivity shadow = shadowOf(set);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // Returning an album Uri must lead straight to a crop request on that same Uri.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("content://media/external/images/media/7"), crop.getData());
        // The cropper's result is a 250 by 250 red bitmap, handed back as the data extra in
        // savedAndShown.
        Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        savedAndShown(set, crop, picture);

        personalCentre().findViewById(R.id.tv_personal_set_head).performClick();
        set = follow("set photo");
        set.findViewById(R.id.camera).performClick();
        shadow = shadowOf(set);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries its output Uri, and the test writes a JPEG there itself, as a
        // camera app would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap taken = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.BLUE);
        try (OutputStream out = set.getContentResolver().openOutputStream(output)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The state is saved and the activity rebuilt from it before the result is delivered. The
        // capture target must therefore survive recreation of the screen while the camera runs.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(set, state);
        set = Robolectric.buildActivity(SettingUserheadImage.class, set.getIntent()).setup(state).get();
        shadow = shadowOf(set);
        // The camera returns no data intent, so the rebuilt activity has to locate the picture
        // from its restored state.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadow.getNextStartedActivityForResult().intent;
        // The crop request's Uri is a file path here. Decoding it and finding a width of 640
        // proves it is the full captured picture.
        Bitmap shot = BitmapFactory.decodeFile(crop.getData().getPath());
        assertEquals(640, shot.getWidth());
        // Scaled to the same 250 by 250 size as the album case before it goes back as the crop
        // result.
        savedAndShown(set, crop, Bitmap.createScaledBitmap(shot, 250, 250, true));
    }

    /** The cropper hands back the picture; Save uploads it and the My page shows it. */
    private void savedAndShown(Activity set, Intent crop, Bitmap picture) {
        // The picture goes back as the "data" extra on the crop request, and Save on the title bar
        // must then upload it and finish the screen.
        shadowOf(set).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        set.findViewById(R.id.btnBaseRightLayout).performClick();
        waitFor("the save", set::isFinishing);
        assertEquals("保存成功", toast());

        // The upload path saved in preferences must lie under /Images/Upload/. It is then the path
        // the My page must show, behind HOST.
        String photo = MyPreference.getStringValue("photoimage", "");
        assertTrue(photo, photo.startsWith("/Images/Upload/"));
        // The My page is paused and resumed so it reloads the user before the new photo is
        // expected.
        main.pause().resume();
        waitFor("the new photo", () -> showsPhoto(settings().findViewById(R.id.userimage), photo));
    }

    @Test
    public void changedPhoneIsTheOneLaterLoginsUse() throws Exception {
        logIn(MOBILE);
        personalCentre().findViewById(R.id.tv_personal_change_phone).performClick();
        Activity change = follow("change phone");
        type(change, R.id.input_phonenum, "13912345678");
        change.findViewById(R.id.send_authcode).performClick();
        waitFor("the SMS code", () -> server.smsCode("13912345678") != null);
        type(change, R.id.input_authcode, server.smsCode("13912345678"));
        CheckView check = change.findViewById(R.id.check);
        // Keeps the digit array drawn before the wrong answer. assertNotSame later shows a refused
        // answer replaces it with a new array.
        int[] shownCode = check.getCheckNum();
        // Letters where captcha builds digits, so this picture code is refused with its toast.
        type(change, R.id.input_imagecode, "abcd");
        change.findViewById(R.id.maketrue).performClick();
        assertEquals("图形验证码错误", toast());
        assertNotSame(shownCode, check.getCheckNum());
        // captcha reads the digits drawn after the refresh, so this answer matches.
        type(change, R.id.input_imagecode, captcha(check));
        change.findViewById(R.id.maketrue).performClick();
        waitFor("the change", change::isFinishing);
        assertEquals("手机号修改成功", toast());

        // Logging in with the new number and seeing it in the header shows the server kept the
        // change.
        logIn("13912345678");
        myPage();
        assertEquals("测试用户 | 13912345678 | 50元", header());
    }

    @Test
    public void changePhoneSendsTheNumberTypedNotTheOneACodeWasSentTo() {
        logIn(MOBILE);
        Activity change = launch(ChangePhonenum.class, new Intent());
        type(change, R.id.input_phonenum, "13912345678");
        change.findViewById(R.id.send_authcode).performClick();
        waitFor("the SMS code", () -> server.smsCode("13912345678") != null);
        // The number is edited after the code went to the first one. Submitting must send the
        // typed number, whose code does not match, so the server refuses it.
        type(change, R.id.input_phonenum, "13987654321");
        type(change, R.id.input_authcode, server.smsCode("13912345678"));
        type(change, R.id.input_imagecode, captcha(change.findViewById(R.id.check)));
        change.findViewById(R.id.maketrue).performClick();
        // Waits until a toast other than the earlier send notice has appeared.
        waitFor("the answer", () -> !"验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", toast());
        // The refused change must leave the saved mobile as the original login number.
        assertEquals(MOBILE, MyPreference.getStringValue("mobile", ""));
    }

    @Test
    public void vouchersFromTheServerAndTheirRules() throws Exception {
        logIn(MOBILE);
        myPage().findViewById(R.id.tv_voucher).performClick();
        Activity vouchers = follow("vouchers");
        ListView list = vouchers.findViewById(R.id.listview);
        // Two voucher rows from the server must be laid out before the text is checked in their
        // order.
        waitFor("the vouchers", () -> list.getChildCount() == 2);
        assertTrue(shown(vouchers), shown(vouchers).endsWith("20 | 开锁代金券 | 开锁服务满50元可用 | 有效期至2099-12-31"
                + " | 30 | 保洁代金券 | 家政服务满100元可用 | 有效期至2099-12-31"));
        vouchers.findViewById(R.id.shiyongguize).performClick();
        Activity rules = follow("voucher rules");
        assertTrue(shown(rules).contains("优惠券使用规则"));
        assertEquals(HOST + "/Html/VoucherRules.html",
                shadowOf((WebView) rules.findViewById(R.id.webview_pro)).getLastLoadedUrl());

        // Marking the user logged out makes VouchersActivity start login. Cancelling that login
        // must finish the vouchers screen too.
        MyPreference.setBooleanValue("isdefult", false);
        Activity loggedOut = launch(VouchersActivity.class, new Intent());
        Intent login = nextStarted(1000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(loggedOut).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(loggedOut.isFinishing());
    }

    /** MainActivity as the app starts it, on its "My" tab. */
    private View myPage() {
        // Reset before building, so a tab style left by an earlier test in the same JVM does not
        // carry over.
        SystemConfig.SHOUYE_STATE_TAB_STYPE = 1;
        // setup takes the activity through create, start and resume. The controller is kept so
        // later steps can pause and resume it.
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.get().findViewById(R.id.rb_my).performClick();
        return settings();
    }

    private View settings() {
        // Returns the view of the first SettingsFragment among the support fragments. If none is
        // found the test fails with an AssertionError.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no My page");
    }

    private String header() {
        View my = settings();
        // Reads name, phone and balance as "name | phone | balance", the form the tests assert
        // against.
        return ((TextView) my.findViewById(R.id.tv_user_name)).getText() + " | "
                + ((TextView) my.findViewById(R.id.tv_user_phone)).getText() + " | "
                + ((TextView) my.findViewById(R.id.tv_user_balance)).getText();
    }

    private Activity personalCentre() throws Exception {
        // The logged-in header area on the My page is what opens the personal centre.
        myPage().findViewById(R.id.layout_login).performClick();
        return follow("personal centre");
    }

    /** The view shows the picture that the image loader fetched from the host's path. */
    private static boolean showsPhoto(ImageView view, String path) {
        // True only when the view holds a BitmapDrawable whose bitmap is one the loader's memory
        // cache keeps for HOST plus path. A picture cached under another URL does not count.
        return view.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(HOST + path,
                ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    /**
     * Concatenates the numbers CheckView drew, for example {3, 0, 7, 1} gives "3071".
     */
    private static String captcha(CheckView check) {
        StringBuilder digits = new StringBuilder();
        for (int n : check.getCheckNum()) {
            digits.append(n);
        }
        return digits.toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Runs pending main-looper tasks first so a toast posted there is the one read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
