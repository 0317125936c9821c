/*
 * Caps the height spec at half the screen or the parent's limit, whichever is smaller, and
 * measures with AT_MOST so that a short list wraps its rows.
 */
package com.brivevex.com.brivevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that wraps its rows but grows to at most half the screen height, then scrolls.
 */
public class PopupHistory extends ListView {

    public PopupHistory(Context context) {
        super(context);
    }

    public PopupHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupHistory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getResources().getDisplayMetrics().heightPixels / 2;
        // An UNSPECIFIED spec carries no usable size. On a 1920-pixel screen the cap stays 960,
        // while a parent limit of 700 lowers it to 700.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            max = Math.min(max, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
    }
}
