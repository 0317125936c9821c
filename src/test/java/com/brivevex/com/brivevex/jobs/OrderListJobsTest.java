/*
 * Tests for the order lists in the main screen's orders tab, the category filter over them, an
 * order's detail opened from a row, and cancelling an order. openOrders logs in, builds
 * MainActivity and selects the orders tab. rows() finds a page fragment inside OrderFragment's
 * child fragments and flattens each adapter row into its TextView texts joined by spaces, which
 * the assertions compare or match. The pages register listeners on the Subject singleton, and the
 * singleton is cleared before each test. The main controller field carries one test's MainActivity
 * between the helpers.
 */
package com.brivevex.com.brivevex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.com.brivevex.AppHost;
import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.activty.EngineerDetailActivity;
import com.brivevex.com.brivevex.activty.MainActivity;
import com.brivevex.com.brivevex.activty.OrderDetailActivity;
import com.brivevex.com.brivevex.fragment.FragmentAll;
import com.brivevex.com.brivevex.fragment.FragmentFinish;
import com.brivevex.com.brivevex.fragment.FragmentNotFinish;
import com.brivevex.com.brivevex.fragment.FragmentWaitEvaluate;
import com.brivevex.com.brivevex.fragment.OrderFragment;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;
import com.brivevex.com.brivevex.util.Subject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Issue 10, part 1: the order lists, their category filter, an order's detail and cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class OrderListJobsTest extends AppHost {

    /**
     * Set by openOrders and replaced when a test rebuilds the activity. orderTab and list read
     * their fragments through it.
     */
    private ActivityController<MainActivity> main;

    /** A new start of the app: no order pages of an earlier start still listen. */
    @Before
    public void freshSubject() throws Exception {
        // The private static instance is set to null, so the next Subject.getInstance() call
        // starts without listeners from earlier tests' activities.
        Field f = Subject.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void listsSplitByStateRefreshLoadMoreAndOpenARow() throws Exception {
        openOrders();
        // The seeded user has 7 orders: 3 not finished, 1 waiting for evaluation and 3 finished.
        waitFor("the orders", () -> rows(FragmentAll.class).size() == 7);
        assertEquals(3, rows(FragmentNotFinish.class).size());
        // The ".*" allows any text between the order number and the address in the flattened row.
        assertTrue(rows(FragmentNotFinish.class).get(0), rows(FragmentNotFinish.class).get(0)
                .matches("普通防盗门开锁 已下单 订单号：SM201603201001 .*北京市朝阳区建国路88号 ￥80"));
        assertEquals(1, rows(FragmentWaitEvaluate.class).size());
        assertEquals(3, rows(FragmentFinish.class).size());

        // These orders go to the server behind the app's back, so the lists show them only after a
        // refresh.
        placeOrders(5);
        // A downward drag from 100 to 400 refreshes. 7 + 5 = 12 orders now exist, and the
        // refreshed first page holds 10 of them: 8 not finished, 1 waiting and 1 finished.
        pull(FragmentNotFinish.class, 100, 400);
        waitFor("the refreshed first page", () -> rows(FragmentNotFinish.class).size() == 8);
        assertEquals(10, rows(FragmentAll.class).size());
        assertEquals(1, rows(FragmentFinish.class).size());

        // An upward drag loads the next page. The remaining 2 orders are finished ones, giving 12
        // in all and 3 finished.
        pull(FragmentFinish.class, 400, 100);
        waitFor("the next page", () -> rows(FragmentAll.class).size() == 12);
        assertEquals(3, rows(FragmentFinish.class).size());

        tapRow(FragmentWaitEvaluate.class, 0);
        Intent detail = nextStarted(5000);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping a row stores its order id in the preference that the detail reads.
        assertEquals("1004", MyPreference.getStringValue("ORDER_ID", ""));

        // The old activity is fully destroyed before a new one is built.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Field listeners = Subject.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // The count after the rebuild must be 4, not a sum over the destroyed and the new
        // activity.
        assertEquals(4, ((List<?>) listeners.get(Subject.getInstance())).size());
    }

    @Test
    public void categoryPickReloadsTheListsForThatModule() throws Exception {
        openOrders();
        waitFor("the orders", () -> rows(FragmentAll.class).size() == 7);
        TextView title = (TextView) orderTab().getView().findViewById(R.id.tvBaseTitleClassify);
        title.performClick();
        // The category list lives in a popup window, so it is reached through the application's
        // latest popup rather than the activity's views.
        ListView modules = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.poplistview);
        waitFor("the modules", () -> modules.getAdapter().getCount() == 5);
        assertEquals("[全部订单, 开锁, 换锁, 日常保洁, 家电清洗]", rows(modules).toString());

        // Choosing the third module renames the title and reloads every page with that module's
        // orders only: 2 orders, both not finished.
        modules.performItemClick(null, 2, 2);
        assertEquals("换锁", title.getText().toString());
        waitFor("the lock orders", () -> rows(FragmentAll.class).size() == 2);
        assertEquals(2, rows(FragmentNotFinish.class).size());
        assertTrue(rows(FragmentAll.class).toString().contains("SM201603161003"));
        assertEquals(0, rows(FragmentFinish.class).size());
    }

    @Test
    public void detailShowsTheOrderAndItsEngineerOpensTheProfile() throws Exception {
        openOrders();
        waitFor("the orders", () -> rows(FragmentWaitEvaluate.class).size() == 1);
        tapRow(FragmentWaitEvaluate.class, 0);
        Activity d = follow("the order detail");
        waitFor("the detail", () -> text(d, R.id.tv_order_number).equals("SM201603141004"));
        assertEquals("北京市朝阳区建国路88号", text(d, R.id.tv_address));
        // The amount due, the single cost row and the first process step all come from the order's
        // loaded data.
        assertEquals("￥240", text(d, R.id.tv_wait_pay));
        assertEquals("[超C级锁芯 x1 ￥120]", rows((ListView) d.findViewById(R.id.lv_cost_detail)).toString());
        assertTrue(rows((ListView) d.findViewById(R.id.lv_service_process)).get(0).startsWith("已下单"));
        ListView engineers = (ListView) d.findViewById(R.id.lv_fix_engineer);
        assertEquals(1, engineers.getAdapter().getCount());
        // For this order only the pay action is visible; the engineer, cancel and safe-ensure
        // controls are hidden.
        assertEquals(View.GONE, d.findViewById(R.id.tv_wxgc).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_cancel_order).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_safe_ensure).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_ensure_pay).getVisibility());
        ImageView state = (ImageView) d.findViewById(R.id.iv_order_state_pic);
        // The state picture is set after loading, so it is awaited rather than asserted.
        waitFor("the state picture", () -> state.getDrawable() != null);

        engineers.performItemClick(null, 0, 0);
        Intent profile = nextStarted(5000);
        assertEquals(EngineerDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the engineer's id as the EID string extra.
        assertEquals("1", profile.getStringExtra("EID"));
    }

    /** Without a stored font colour (MainActivity never got the resources), the detail still shows. */
    @Test
    public void detailShowsWithoutAStoredFontColour() throws Exception {
        logIn("13800000000");
        MyPreference.setStringValue("ORDER_ID", "1005");
        MyPreference.setStringValue("ChannelName", "单门冰箱清洗");
        // The intent has no extras, so the detail depends only on the two preferences written
        // above.
        Activity d = launch(OrderDetailActivity.class, new Intent());
        waitFor("the detail", () -> text(d, R.id.tv_order_number).equals("SM201603121005"));
        // For this finished order, the safe-ensure button carries the evaluate label and the
        // unpaid block is hidden.
        assertEquals("评价", text(d, R.id.tv_safe_ensure));
        assertEquals(View.GONE, d.findViewById(R.id.linear_order_daizhifu).getVisibility());
    }

    @Test
    public void cancelAnOrderAndTheListsShowIt() throws Exception {
        openOrders();
        waitFor("the orders", () -> rows(FragmentNotFinish.class).size() == 3);
        tapRow(FragmentNotFinish.class, 0);
        // MainActivity is paused while the detail is in front. The later resume must leave the
        // lists showing the cancellation.
        main.pause();
        Activity d = follow("the order detail");
        waitFor("the detail", () -> text(d, R.id.tv_order_number).equals("SM201603201001"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_safe_ensure).getVisibility());
        d.findViewById(R.id.tv_cancel_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定取消该订单吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_title)).getText().toString());
        confirm.findViewById(R.id.tv_exit_sure).performClick();
        // Confirming the dialog closes the detail once the cancel is done, with a toast reporting
        // it.
        waitFor("the detail to close", d::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());

        main.resume();
        waitFor("the lists to show it", () -> rows(FragmentNotFinish.class).size() == 2);
        // The cancelled order leaves the not-finished page and is listed on the finished page in
        // its cancelled state.
        assertTrue(rows(FragmentFinish.class).toString().contains("普通防盗门开锁 已取消 订单号：SM201603201001"));
    }

    private void openOrders() {
        logIn("13800000000");
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main.get().findViewById(R.id.rb_order).performClick();
    }

    private Fragment orderTab() {
        for (Fragment tab : main.get().getSupportFragmentManager().getFragments()) {
            if (tab instanceof OrderFragment) {
                return tab;
            }
        }
        // Failing with an AssertionError makes a missing tab a test failure instead of a null
        // pointer.
        throw new AssertionError("no orders tab");
    }

    private ListView list(Class<? extends Fragment> page) {
        for (Fragment f : orderTab().getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // Each page keeps its list under the same view id, so the page is told apart by
                // its fragment class.
                return (ListView) f.getView().findViewById(R.id.fm_show_order_list);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private List<String> rows(Class<? extends Fragment> page) {
        return rows(list(page));
    }

    /** Each row's texts as the list's adapter draws them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder out = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), out);
            // trim removes the space that texts() appends after the last text.
            rows.add(out.toString().trim());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder out) {
        // Buttons and edit fields are also TextViews, so their texts count too. Children are
        // visited depth-first in layout order.
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void tapRow(Class<? extends Fragment> page, int row) {
        // A null view is passed, so only the list's item click listener sees the tap; the position
        // doubles as the id.
        list(page).performItemClick(null, row, row);
    }

    /** A finger drag over a page's list, from fromY to toY. */
    private void pull(Class<? extends Fragment> page, float fromY, float toY) {
        // The events go to the list's parent, the pull-to-refresh container, not to the list
        // itself.
        View layout = (View) list(page).getParent();
        // The drag stops halfway, then at the target, and lifts at the target. From 100 to 400
        // that is 100, 250, 400, 400.
        float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // The down time is 0 for the whole gesture, and the events are 50 ms apart.
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
        }
    }

    /** Orders the seed user places meanwhile (in the app's other screens or on another phone). */
    private void placeOrders(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each request is sent straight to the server API with the seed user's credentials.
            // The stream is opened and closed only to make the request happen.
            new URL("http://203.0.113.10/api/Order/PostOrder?mobile=13800000000&token=seed-token-13800000000"
                    + "&ChannelCode=AAA1&CityID=1&Type=1&Address=x").openStream().close();
        }
    }
}
