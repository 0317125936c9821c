/*
 * Robolectric tests for the follow-up steps on one order's detail screen: confirming the engineer
 * on site by scanning a generated QR frame, paying through the WeChat stub, reviewing a finished
 * order, and confirming extra items on an order in service. Each test logs in, opens the detail
 * through the detail helper, then clicks views and waits for screen text, toasts or finishing
 * activities. Results from the scanner are handed back to the detail by hand. The WeChat paid flag
 * is static, so it is shared between tests and reset after each one.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.MipcaActivityCapture;
import com.brivevex.com.brivevex.activty.OrderDetailActivity;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.WeChatPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** Issue 10, part 2: following an order up: on-site check, pay, evaluate, extra items. */
@RunWith(RobolectricTestRunner.class)
public class OrderFollowJobsTest extends AppHost {

    /**
     * WeChatPay.setPaid is static, so a true flag left by one test would change the next test's
     * pay outcome.
     */
    @After
    public void unpaid() {
        WeChatPay.setPaid(false);
    }

    @Test
    public void scanningTheEngineersCodeStartsTheService() throws Exception {
        logIn("13800000000");
        OrderDetailActivity detail = detail("1002", "B级锁芯更换");
        detail.findViewById(R.id.tv_safe_ensure).performClick();
        // The request intent is kept so the scanner's result can later be delivered to the detail
        // under the same request.
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        MipcaActivityCapture capture = launch(MipcaActivityCapture.class, scan.intent);
        // The capture screen's camera is only reachable through its private field, and its shadow
        // is needed to push a preview frame into the registered callback.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame is built at the camera's own preview size so the buffer matches what the
        // preview callback reads.
        shadowOf(camera).invokePreviewCallback(qrFrame("E2|李师傅|1002", camera.getParameters().getPreviewSize()));
        assertTrue("the scanner closes on a code", capture.isFinishing());
        // Robolectric does not route activity results itself, so the scanner's result code and
        // intent are passed to the detail explicitly.
        shadowOf(detail).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认工程师李师傅上门服务吗？", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        dialog.findViewById(R.id.tv_exit_sure).performClick();
        // The in-service state appears only after the confirmation is processed, so it is waited
        // for rather than asserted at once.
        waitFor("the order in service", () -> shown(detail).contains("服务中"));
        // Once the order is in service, the button that opened the scanner is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_safe_ensure).getVisibility());
    }

    @Test
    public void payingTheAmountDueMarksTheOrderPaid() throws Exception {
        logIn("13800000000");
        OrderDetailActivity detail = detail("1004", "汽车车门开锁");
        detail.findViewById(R.id.tv_ensure_pay).performClick();
        Activity pay = follow("the pay screen");
        String shown = shown(pay);
        assertTrue(shown, shown.contains("汽车车门开锁") && shown.contains("SM201603141004") && shown.contains("240"));

        // With the paid flag false, the chain goes through WeChat's answer to the result screen,
        // which shows the error view and hides the success view.
        pay.findViewById(R.id.btn_pay_wechat).performClick();
        follow("WeChat's answer");
        Activity result = follow("the pay result");
        assertEquals(View.VISIBLE, result.findViewById(R.id.pay_eeor).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.pay_succse).getVisibility());

        // With the flag true, the same click leads through WeChat's answer to the order detail,
        // which shows the paid amount and hides the unpaid block.
        WeChatPay.setPaid(true);
        pay.findViewById(R.id.btn_pay_wechat).performClick();
        follow("WeChat's answer");
        Activity paid = follow("the order detail");
        waitFor("the order paid", () -> shown(paid).contains("¥ 240"));
        assertEquals(View.GONE, paid.findViewById(R.id.linear_order_daizhifu).getVisibility());
    }

    @Test
    public void aReviewOfAFinishedOrderShowsInTheEngineersProfile() throws Exception {
        logIn("13800000000");
        OrderDetailActivity detail = detail("1005", "单门冰箱清洗");
        detail.findViewById(R.id.tv_safe_ensure).performClick();
        // Stopping the shared request queue holds back the evaluate screen's loading, so the
        // submit button can be seen disabled before any engineer data arrives.
        MyApplication.getHttpQueue().stop();
        Activity evaluate = follow("the evaluate screen");
        View submit = evaluate.findViewById(R.id.tv_envaluate_submit_envaluate);
        assertFalse(submit.isEnabled());
        // Restarting the queue lets the held request finish, and submit must be enabled only once
        // the engineer's name is shown.
        MyApplication.getHttpQueue().start();
        waitFor("the engineer", () -> shown(evaluate).contains("王阿姨") && submit.isEnabled());
        // An empty review is refused with a toast before anything is sent.
        submit.performClick();
        waitFor("the refusal", () -> "请输入评价内容".equals(ShadowToast.getTextOfLatestToast()));

        RatingBar stars = evaluate.findViewById(R.id.rating2);
        // Zero stars with text gets past the local check. The button is disabled while the request
        // runs and is enabled again after the refusal toast, and the screen stays open.
        stars.setRating(0);
        ((EditText) evaluate.findViewById(R.id.et_what_envaluate_content)).setText("冰箱洗得很干净");
        submit.performClick();
        assertFalse(submit.isEnabled());
        waitFor("the server's refusal", () -> "请填写评价内容和星级".equals(ShadowToast.getTextOfLatestToast()) && submit.isEnabled());
        assertFalse(evaluate.isFinishing());
        // With four stars the same text is accepted, and the evaluate screen finishes.
        stars.setRating(4);
        submit.performClick();
        waitFor("the review sent", evaluate::isFinishing);
        // The detail underneath is still alive, so its engineer list can open the profile where
        // the new review should appear.
        ListView engineers = detail.findViewById(R.id.lv_fix_engineer);
        engineers.performItemClick(null, 0, 0);
        Activity profile = follow("the engineer's profile");
        ListView reviews = profile.findViewById(R.id.lv_engineer_detail);
        // The new review is expected as the second adapter entry, so the wait needs a count above
        // one.
        waitFor("the reviews", () -> reviews.getAdapter().getCount() > 1);
        View newest = reviews.getAdapter().getView(1, null, reviews);
        assertEquals("冰箱洗得很干净", ((TextView) newest.findViewById(R.id.gcsinfo_items_comment)).getText().toString());
        // A delta of 0 requires exactly four stars.
        assertEquals(4, ((RatingBar) newest.findViewById(R.id.gcsinfo_items_rating)).getRating(), 0);
    }

    @Test
    public void theUserReviewsTheExtraItemsOfAnOrderInService() throws Exception {
        // Before login, a second product is added to order 1003 on the server, so the extra-items
        // screen has two items to show.
        server.addOrderProduct("1003", "5", 1);
        logIn("13800000000");
        detail("1003", "防盗门锁体更换");
        // For this order the detail starts the extra-items screen on its own, so it is followed
        // without any click.
        Activity extras = follow("the extra items");
        waitFor("both items", () -> shown(extras).contains("门把手") && shown(extras).contains("超C级锁芯"));
        ListView rows = extras.findViewById(R.id.lv_other_lock);
        // Cancelling the first row's item removes it from the list before confirming.
        rows.getChildAt(0).findViewById(R.id.tv_other_lock_concer).performClick();
        waitFor("the cancelled item gone", () -> !shown(extras).contains("门把手"));
        extras.findViewById(R.id.bt_sure_chose).performClick();
        waitFor("the items confirmed", extras::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // A fresh detail for the same order reloads its costs, which must list only the confirmed
        // item.
        OrderDetailActivity after = detail("1003", "防盗门锁体更换");
        waitFor("the confirmed item in the costs", () -> shown(after).contains("超C级锁芯"));
        assertFalse(shown(after).contains("门把手"));
    }

    /** What a row of the order lists does on a click: the two prefs the detail reads, then the detail. */
    private static OrderDetailActivity detail(String orderId, String channelName) {
        // The preferences are written before launch because the detail reads them on start.
        MyPreference.setStringValue("ORDER_ID", orderId);
        MyPreference.setStringValue("ChannelName", channelName);
        // The same id and name also go in the intent extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("OrderId", orderId).putExtra("ChannelName", channelName);
        // Earlier started activities are cleared so only those started by this detail are queued
        // after it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        OrderDetailActivity detail = launch(OrderDetailActivity.class, intent);
        // The order id appearing in the shown text means the order's data has loaded before the
        // caller clicks anything.
        waitFor("the detail of order " + orderId, () -> shown(detail).contains(orderId));
        return detail;
    }

    /** A camera preview frame (NV21) whose luminance shows the text as a QR code on white. */
    private static byte[] qrFrame(String text, Camera.Size size) throws Exception {
        // The UTF-8 hint is needed because the encoded text contains Chinese characters. The
        // requested 300 by 300 is only a target, so placement below uses the matrix's real width
        // and height.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a full width×height luminance plane followed by interleaved chroma of half
        // that size. For example, a 640×480 preview needs 640×480×3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling every byte with 0xFF makes the luminance plane white; only the first
        // width×height bytes are luminance.
        Arrays.fill(frame, (byte) 0xFF);
        // The code is centred: for a 640×480 preview and a 300-pixel code, left = 170 and top =
        // 90. A preview smaller than the code would give negative offsets.
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // The luminance plane is row-major, so the pixel at column left+x in row top+y
                    // sits at that row times width plus the column. Dark modules get luminance 0.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
