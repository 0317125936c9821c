/*
 * Checks that NoScrollViewPager ignores swipe gestures yet still changes page through
 * setCurrentItem, recording each onPageSelected position in selected. The adapter supplies three
 * plain pages, and the main looper is idled after setup and after the swipe so layout and queued
 * work have run before the checks.
 */
package com.brivevex.com.brivevex.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoScrollViewPagerTest {

    private NoScrollViewPager pager;
    private final List<Integer> selected = new ArrayList<Integer>();

    @Before
    public void setUp() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        pager = new NoScrollViewPager(activity);
        // Each page is a bare View added to the container and used as its own key, so
        // isViewFromObject is an identity check.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        // Added only after the first layout, so selected holds only selections caused by the
        // tests.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
    }

    @Test
    public void swipeDoesNotChangePage() {
        // Down at x 420, ten moves of 40 pixels left to x 20, then up: a 400 pixel swipe toward
        // the next page that must leave page 0 and select nothing.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 420, 400, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, 420 - i * 40, 400, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 20, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, selected.size());
    }

    @Test
    public void setCurrentItemFiresOnPageSelected() {
        // Jumping straight to page 2 without animation reports 2 exactly once.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Arrays.asList(2), selected);
    }
}
