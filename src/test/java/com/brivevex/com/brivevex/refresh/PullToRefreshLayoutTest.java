/*
 * Checks PullToRefreshLayout's pull gestures on a 480 by 800 layout, counting the refresh and
 * load-more callbacks. A long enough downward pull fires refresh and holds a negative scroll
 * offset until refreshFinish returns it to 0; an upward pull fires load more with a positive
 * offset; content implementing Pullable that refuses both directions cannot be pulled either way.
 */
package com.brivevex.com.brivevex.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private Context ctx;
    private PullToRefreshLayout layout;
    private int refreshes, loads;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        layout = new PullToRefreshLayout(ctx);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout l) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout l) {
                loads++;
            }
        });
    }

    /**
     * Measures and lays out at exactly 480 by 800 so the pull distances below act on a sized
     * layout.
     */
    private void setContent(View content) {
        layout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /**
     * Sends down, a move to the midpoint, a move to the end and up, all at x 100; a drag from 100
     * to 400 passes through 250.
     */
    private void drag(float fromY, float toY) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownPastHeaderRefreshesAndHoldsHeaderUntilFinished() {
        setContent(new View(ctx));
        // A 50 pixel pull fires nothing and springs back to 0, while a 300 pixel pull refreshes.
        drag(100, 150);
        assertEquals(0, refreshes);
        assertEquals(0, layout.getScrollY());

        drag(100, 400);
        assertEquals(1, refreshes);
        assertEquals(0, loads);
        assertTrue(layout.getScrollY() < 0);

        layout.refreshFinish(0);
        assertEquals(0, layout.getScrollY());
    }

    @Test
    public void pullUpLoadsMoreAndRefreshFinishEndsIt() {
        setContent(new View(ctx));
        // Pulls up 400 pixels; after refreshFinish a later downward pull still refreshes, so the
        // load state does not block it.
        drag(600, 200);
        assertEquals(1, loads);
        assertEquals(0, refreshes);
        assertTrue(layout.getScrollY() > 0);

        layout.refreshFinish(0);
        assertEquals(0, layout.getScrollY());
        drag(100, 400);
        assertEquals(1, refreshes);
    }

    /**
     * Answers false to both Pullable questions, showing the layout consults them.
     */
    static class FixedContent extends View implements Pullable {
        FixedContent(Context context) {
            super(context);
        }

        @Override
        public boolean canPullDown() {
            return false;
        }

        @Override
        public boolean canPullUp() {
            return false;
        }
    }

    @Test
    public void pullableContentThatRefusesIsNotPulled() {
        setContent(new FixedContent(ctx));
        drag(100, 400);
        drag(600, 200);
        assertEquals(0, refreshes);
        assertEquals(0, loads);
        assertEquals(0, layout.getScrollY());
    }
}
