/*
 * Tests that place orders through PlaceOrderActivity, from picking a product to the order stored
 * on the server. The form helper opens a category list and taps its first product. Each test then
 * fills the address, engineers, phone or time, partly in child screens started for a result, whose
 * results are handed back through back(). The submit helper follows the result screen to the
 * detail and reads the new order back from the server API, so the fields the app sent can be
 * checked. The stubbed location lives in system properties, which are process-wide and cleared
 * after each test.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.BaiDuMapActivity;
import com.brivevex.com.brivevex.activty.ClassifyActivity;
import com.brivevex.com.brivevex.activty.DateActivity;
import com.brivevex.com.brivevex.activty.EconClassifyActivity;
import com.brivevex.com.brivevex.activty.EngineerDetailActivity;
import com.brivevex.com.brivevex.activty.NearByEngineerActivity;
import com.brivevex.com.brivevex.activty.OrderDetailActivity;
import com.brivevex.com.brivevex.activty.OrderResultActivity;
import com.brivevex.com.brivevex.activty.PlaceOrderActivity;
import com.brivevex.com.brivevex.config.MyApplication;
import com.brivevex.com.brivevex.db.Dbhelper;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.refresh.PullToRefreshLayout;
import com.brivevex.com.brivevex.util.SpecialCalendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OrderFormJobsTest extends AppHost {

    @After
    public void clearLocation() {
        // System properties outlive the test, so a stubbed position would otherwise reach the next
        // test's map screen.
        System.clearProperty("stub.location.latitude");
        System.clearProperty("stub.location.longitude");
        System.clearProperty("stub.location.address");
    }

    @Test
    public void unlockOrderFromHistoryAddressWithChosenEngineers() throws Exception {
        logIn("13800000000");
        PlaceOrderActivity form = form(ClassifyActivity.class, "民用锁开锁", 1, 1);
        waitFor("the default address", () -> text(form, R.id.tv_address).equals("北京市朝阳区建国路88号"));
        assertEquals("3号楼1201", text(form, R.id.et_place_baiduno));
        assertEquals("13800000000", text(form, R.id.five_tel));

        // The click is repeated on every poll until some dialog exists, since an early click may
        // show none.
        waitFor("the address history", () -> {
            form.findViewById(R.id.meAdress).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog history = ShadowDialog.getLatestDialog();
        // Choosing the second history entry replaces both the address and the building number
        // shown on the form.
        click((ListView) history.findViewById(R.id.lv_dia_fix), 1);
        assertEquals("北京市海淀区中关村大街1号", text(form, R.id.tv_address));
        assertEquals("2号楼305", text(form, R.id.et_place_baiduno));

        form.findViewById(R.id.tv_recommend_engineer).performClick();
        // The intent is kept so the engineer picker's result can be routed back to the form under
        // the same request.
        Intent pick = nextStarted(1000);
        NearByEngineerActivity near = (NearByEngineerActivity) open(pick);
        ListView engineers = near.findViewById(R.id.mlistview);
        near.findViewById(R.id.rbt_service).performClick();
        waitFor("the engineers", () -> engineers.getAdapter().getCount() == 2);
        // Ticking both rows selects two engineers. The form later shows both names and sends a
        // two-entry Engineer array.
        for (int i = 0; i < 2; i++) {
            row(engineers, i).findViewById(R.id.selected).performClick();
        }
        // Clicking the row itself, not its tick control, opens the engineer's profile.
        row(engineers, 0).performClick();
        EngineerDetailActivity profile = (EngineerDetailActivity) follow("the engineer's profile");
        ListView reviews = profile.findViewById(R.id.lv_engineer_detail);
        // The first page of the profile holds 11 review entries. The load-more call below must
        // bring the count to 13.
        waitFor("the profile", () -> shown(profile).contains("张师傅") && reviews.getAdapter().getCount() == 11);
        assertEquals(2, ((ListView) profile.findViewById(R.id.lv_engineer_msg)).getAdapter().getCount());
        assertEquals(5, ((AbsListView) profile.findViewById(R.id.gv_rating_number)).getAdapter().getCount());
        // onLoadMore is called directly with the refresh layout instead of simulating a drag.
        profile.onLoadMore((PullToRefreshLayout) profile.findViewById(R.id.refresh_view3));
        waitFor("more reviews", () -> reviews.getAdapter().getCount() == 13);
        // A second profile, for engineer id 4, checks that a profile without certificates still
        // shows the rating layout.
        EngineerDetailActivity uncertified = launch(EngineerDetailActivity.class, new Intent().putExtra("EID", "4"));
        waitFor("a profile without certificates", () -> shown(uncertified).contains("赵阿姨"));
        assertEquals(View.VISIBLE, uncertified.findViewById(R.id.layout_pingfen).getVisibility());

        // Confirming finishes the picker. Its result reaches the form only through back().
        near.findViewById(R.id.bt_confirm).performClick();
        back(form, pick, near);
        assertEquals("张师傅 李师傅", text(form, R.id.tv_recommend_engineer).trim());

        JSONObject order = submit(form);
        assertEquals("北京市海淀区中关村大街1号", order.getString("Address"));
        assertEquals("AAA1", order.getString("ChannelCode"));
        assertEquals(2, order.getJSONArray("Engineer").length());
        // Besides the server copy, the local database opened under the app's file name must return
        // 1 for this product name.
        assertEquals(1, new Dbhelper(form, "brivevex.db", null, 1).queryOnePerson(form, "民用锁开锁"));
    }

    @Test
    public void savedAddressWithoutAPositionIsTaken() throws Exception {
        logIn("13700000000");
        PlaceOrderActivity form = form(ClassifyActivity.class, "民用锁开锁", 1, 1);
        waitFor("the default address", () -> text(form, R.id.tv_address).equals("北京市东城区东单北大街1号"));
        waitFor("the address history", () -> {
            form.findViewById(R.id.meAdress).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        // This user's first history entry has no position but must still fill the building number.
        click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dia_fix), 0);
        assertEquals("1单元202", text(form, R.id.et_place_baiduno));
    }

    @Test
    public void lockOrderRefusedUntilAddressPhoneAndTimeThenPlaced() throws Exception {
        logIn("13900000000");
        PlaceOrderActivity form = form(ClassifyActivity.class, "锁芯", 5, 2);
        View submit = form.findViewById(R.id.bt_placeorder_submit);
        // Submitting an empty form is refused for the address first. The clicks below show the
        // check order as address, then phone, then time.
        submit.performClick();
        toastSays("请选择服务地址");

        // The location properties are set before the map screen starts, so its place list holds
        // this single stubbed place.
        System.setProperty("stub.location.latitude", "39.91");
        System.setProperty("stub.location.longitude", "116.36");
        System.setProperty("stub.location.address", "北京市西城区金融街1号");
        form.findViewById(R.id.ll_order_address).performClick();
        Intent mapIntent = nextStarted(1000);
        BaiDuMapActivity map = (BaiDuMapActivity) open(mapIntent);
        ListView places = map.findViewById(R.id.lv_map_place);
        waitFor("the current place", () -> places.getAdapter().getCount() == 1);
        click(places, 0);
        back(form, mapIntent, map);
        assertEquals("北京市西城区金融街1号", text(form, R.id.tv_address));
        ((EditText) form.findViewById(R.id.et_place_baiduno)).setText("7号楼101");

        ((EditText) form.findViewById(R.id.five_tel)).setText("12345");
        // A five-digit phone fails the phone check even though an address is now set.
        submit.performClick();
        toastSays("请输入正确的联系电话");
        ((EditText) form.findViewById(R.id.five_tel)).setText("13912345678");
        submit.performClick();
        toastSays("请选择服务时间");

        form.findViewById(R.id.tv_choose_time).performClick();
        Intent timeIntent = nextStarted(1000);
        // Stopping the queue before the date screen opens holds its slot loading, so day 1 is
        // picked before any slot data arrives.
        MyApplication.getHttpQueue().stop();
        DateActivity date = (DateActivity) open(timeIntent);
        AbsListView grid = date.findViewById(R.id.gv_show_everyday_time);
        AbsListView days = date.findViewById(R.id.gv_choose_date);
        click(days, 1);
        MyApplication.getHttpQueue().start();
        // For day 1, slot 10 must be marked full and slot 0 free. After switching back to day 0,
        // slot 0 becomes full.
        waitFor("day 1's full slots", () -> row(grid, 10).findViewById(R.id.tv_time_full).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(grid, 0).findViewById(R.id.tv_time_full).getVisibility());
        click(days, 0);
        waitFor("the full slots", () -> row(grid, 0).findViewById(R.id.tv_time_full).getVisibility() == View.VISIBLE);
        // Tapping the full slot only shows a toast and keeps the date screen open. Slot 4 is free,
        // so tapping it closes the screen with a result.
        click(grid, 0);
        toastSays("该时段已约满");
        click(grid, 4);
        back(form, timeIntent, date);
        // The form shows the chosen date followed by an opening parenthesis, with the date
        // computed the same way as the app's calendar utility.
        String today = new SpecialCalendar().getDate(0);
        assertTrue(text(form, R.id.tv_choose_time).startsWith(today + "("));

        JSONObject order = submit(form);
        // AppointmentDate joins the date and the slot index with a bar; today's slot 4 gives today
        // followed by "|4".
        assertEquals(today + "|4", order.getString("AppointmentDate"));
        assertEquals("ABA1", order.getString("ChannelCode"));
        assertEquals("7号楼101", order.getString("BuildNo"));
        assertEquals("13912345678", order.getString("ContactTel"));
        // X carries the stubbed longitude, 116.36.
        assertEquals("116.36", order.getString("X"));
    }

    @Test
    public void dailyCleaningWithDurationToolsAndASwipedDay() throws Exception {
        logIn("13800000000");
        PlaceOrderActivity form = form(EconClassifyActivity.class, "日常保洁", 1, 4);
        View less = form.findViewById(R.id.tv_time_min);
        View more = form.findViewById(R.id.tv_time_add);
        // One decrement shows 2.0 hours. Five increments then stop at 4.0, an upper limit. The
        // following decrement gives the 3.5 later sent as TimeSize.
        less.performClick();
        assertEquals("2.0小时", text(form, R.id.tv_show_time));
        for (int i = 0; i < 5; i++) {
            more.performClick();
        }
        assertEquals("4.0小时", text(form, R.id.tv_show_time));
        less.performClick();
        // After this click the submitted order must carry IsSelectSMLTool as "false".
        form.findViewById(R.id.check_choose_cleaner).performClick();

        form.findViewById(R.id.tv_choose_time).performClick();
        Intent timeIntent = nextStarted(1000);
        DateActivity date = (DateActivity) open(timeIntent);
        // Day 2 is picked, then a left swipe on the slot grid moves it one day on. Slot 0 of that
        // day is 08:00-11:30, and the order carries day 3 with slot 0.
        click((AbsListView) date.findViewById(R.id.gv_choose_date), 2);
        swipeToNextDay(date.findViewById(R.id.gv_show_everyday_time));
        click((AbsListView) date.findViewById(R.id.gv_show_everyday_time), 0);
        back(form, timeIntent, date);
        String day3 = new SpecialCalendar().getDate(3);
        assertTrue(text(form, R.id.tv_choose_time), text(form, R.id.tv_choose_time).matches(day3 + "\\(.+\\)08:00-11:30"));

        JSONObject order = submit(form);
        assertEquals("HAA4", order.getString("ChannelCode"));
        assertEquals("3.5", order.getString("TimeSize"));
        assertEquals("false", order.getString("IsSelectSMLTool"));
        assertEquals(day3 + "|0", order.getString("AppointmentDate"));
    }

    /** Opens the category list as the module screen does and taps its first product. */
    private PlaceOrderActivity form(Class<? extends Activity> list, String name, int channelId, int type) throws Exception {
        // OrderType is always 1 here; channelId and type differ per product family, for example 5
        // and 2 for the lock form.
        Intent intent = new Intent().putExtra("One_name", name).putExtra("channelId", channelId)
                .putExtra("type", type).putExtra("OrderType", 1);
        Activity products = launch(list, intent);
        ListView rows = products.findViewById(R.id.custom_type);
        // The adapter is null until the product list has loaded, so both the null check and a
        // non-zero count are awaited.
        waitFor("the products", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        click(rows, 0);
        return (PlaceOrderActivity) follow("the order form");
    }

    /** Submits the form, follows the result screen to the detail, and returns the new order as the server holds it. */
    private JSONObject submit(PlaceOrderActivity form) throws Exception {
        form.findViewById(R.id.bt_placeorder_submit).performClick();
        Activity result = follow("the order result");
        // The type check makes a submit that opened any other screen fail here.
        assertTrue(result instanceof OrderResultActivity);
        result.findViewById(R.id.bt_order_look).performClick();
        Intent detail = nextStarted(1000);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The new order's id is read from the ORDER_ID preference after the look button has
        // started the detail.
        String id = MyPreference.getStringValue("ORDER_ID", "");
        // The response wraps the order under "Data"; try-with-resources closes the stream even if
        // parsing fails.
        try (InputStream in = new URL("http://203.0.113.10/api/Order/GetOrderByID?orderID=" + id).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Data");
        }
    }

    private static void back(Activity form, Intent request, Activity child) {
        // Checking that the child finished first makes a screen that stayed open fail here instead
        // of returning an empty result.
        assertTrue(child.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static View row(AbsListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so listeners the adapter sets on
        // its views can be clicked even for rows not laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(AbsListView list, int position) {
        // The built row is passed as the clicked view, and its position doubles as the id.
        list.performItemClick(row(list, position), position, position);
        // The condition never becomes true, so runUntil uses its whole 100 limit rather than
        // returning early.
        runUntil(100, () -> false);
    }

    private static void swipeToNextDay(View grid) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {600, 450, 300, 150};
        for (int i = 0; i < xs.length; i++) {
            // The four events make one gesture: down at x=600, moves at 450 and 300, up at 150,
            // all at y=100. That is a 450-pixel leftward drag.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the gesture's down time, and each is stamped 20 ms after the
            // previous one.
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 100, 0));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toastSays(String message) {
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
