/*
 * Runs the pull gesture from dispatchTouchEvent as a small state machine. IDLE becomes PULL_DOWN
 * or PULL_UP on the first move the content allows, and a release moves on to REFRESHING, to
 * LOADING or back to IDLE. refreshFinish returns the state to IDLE. The content is never laid out
 * again: the whole layout is scrolled by -offset, which brings into view the header placed just
 * above the top edge or the footer just below the bottom. The header and footer are 60 dp text
 * bars built in code, and their text shows whether a release would trigger.
 */
package com.brivevex.com.brivevex.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;

/**
 * Wraps one content view. Pulling the content down past the header's height and letting go calls
 * onRefresh; pulling it up at its end past the footer's height calls onLoadMore. The header or
 * footer stays shown until refreshFinish or loadmoreFinish. The content is asked through Pullable
 * whether it can be pulled; other content can be pulled where it cannot scroll any further.
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * REFRESHING and LOADING are held until refreshFinish. While in either state, moves pass
     * straight to the children and the offset does not change.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;
    /** A finger move of 2 px moves the content 1 px. */
    private static final float RESISTANCE = 2f;

    private final TextView header;
    private final TextView footer;
    /**
     * Pull distance, in pixels, needed to trigger, and also the offset held while busy. It is 60
     * dp, for example 180 px at density 3.
     */
    private final int barHeight;
    private OnRefreshListener listener;
    private int state = IDLE;
    /** Distance the content is moved: > 0 shows the header, < 0 the footer. */
    private float offset;
    /**
     * The Y of the previous event. Each move applies only the change since then, so the offset
     * builds up step by step.
     */
    private float lastY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = makeBar(R.string.ptr_pull_down);
        footer = makeBar(R.string.ptr_pull_up);
    }

    /**
     * Each bar is added as a child of this layout, and content() finds the real content by
     * skipping these two, whatever their order.
     */
    private TextView makeBar(int text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        bar.setTextColor(getResources().getColor(R.color.ui_row_subtext));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh, and a load-more too. Every caller passes 0 (success) as result. */
    public void refreshFinish(int result) {
        // The state is reset first so the next touch can start a new pull, then the view snaps
        // back to offset 0 without animation.
        state = IDLE;
        moveTo(0);
    }

    public void loadmoreFinish(int result) {
        refreshFinish(result);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = r - l;
        int h = b - t;
        // Both bars sit outside the layout's own bounds, so they stay hidden until moveTo scrolls
        // the view.
        header.layout(0, -barHeight, w, 0);
        footer.layout(0, h, w, h + barHeight);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown() {
        View c = content();
        if (c instanceof Pullable) {
            return ((Pullable) c).canPullDown();
        }
        // Without Pullable, a view that cannot scroll further up (direction -1) is at its top and
        // may be pulled down.
        return c != null && !c.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View c = content();
        if (c instanceof Pullable) {
            return ((Pullable) c).canPullUp();
        }
        // Likewise, a view that cannot scroll further down (direction 1) is at its end and may be
        // pulled up.
        return c != null && !c.canScrollVertically(1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dividing by RESISTANCE halves the finger movement, so a 30 px move gives dy =
                // 15.
                float dy = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                // A pull starts only from IDLE and only in a direction the content allows. A move
                // the other way leaves the state at IDLE, and the event goes on to the children.
                if (state == IDLE) {
                    if (dy > 0 && canPullDown()) {
                        state = PULL_DOWN;
                    } else if (dy < 0 && canPullUp()) {
                        state = PULL_UP;
                    }
                    if (state != IDLE) {
                        // Once a pull starts, the children get a copy of this event as
                        // ACTION_CANCEL so they drop their own press or scroll. Later moves are
                        // consumed here and never reach them.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (state == PULL_DOWN) {
                    // max(0, ...) keeps a pull down from crossing to the footer side. Moving back
                    // past the start holds the offset at 0 while the state stays PULL_DOWN until
                    // release.
                    moveTo(Math.max(0, offset + dy));
                    // The text switches once the offset reaches barHeight. At density 3, for
                    // example, that is 180 px of offset, or 360 px of finger travel.
                    header.setText(offset >= barHeight ? R.string.ptr_release_refresh : R.string.ptr_pull_down);
                    return true;
                }
                if (state == PULL_UP) {
                    moveTo(Math.min(0, offset + dy));
                    footer.setText(-offset >= barHeight ? R.string.ptr_release_load : R.string.ptr_pull_up);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN) {
                    // CANCEL counts as a release, so a gesture cancelled after a long enough pull
                    // still starts a refresh.
                    release(offset >= barHeight, REFRESHING, barHeight);
                    return true;
                }
                if (state == PULL_UP) {
                    release(-offset >= barHeight, LOADING, -barHeight);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Short pulls snap back to IDLE. Long pulls park the content one bar height out, so the header
     * or footer stays visible, and then call the listener. The listener must be set before that
     * happens.
     */
    private void release(boolean far, int busyState, int busyOffset) {
        if (!far) {
            state = IDLE;
            moveTo(0);
            return;
        }
        state = busyState;
        moveTo(busyOffset);
        if (busyState == REFRESHING) {
            header.setText(R.string.ptr_refreshing);
            listener.onRefresh(this);
        } else {
            footer.setText(R.string.ptr_loading);
            listener.onLoadMore(this);
        }
    }

    private void moveTo(float newOffset) {
        offset = newOffset;
        // Scrolling to -offset shifts the children down by offset, so a positive offset reveals
        // the header and a negative one the footer. The int cast drops the fraction.
        scrollTo(0, (int) -offset);
    }

    public static interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
