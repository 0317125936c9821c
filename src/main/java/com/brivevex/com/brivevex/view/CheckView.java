/*
 * Keeps the digits given to setCheckNum and paints them on each draw over a background colour and
 * four randomly placed noise lines. invaliChenkNum redraws the view, so the lines move while the
 * digits stay.
 */
package com.brivevex.com.brivevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brivevex.com.brivevex.R;

import java.util.Random;

/**
 * Draws the image code made by util.CheckUtil: its digits over a few noise lines. It keeps the
 * code so that getCheckNum returns what the user sees.
 */
public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Empty until setCheckNum runs, so only the background and noise are drawn. setCheckNum keeps
     * the array it is given, not a copy.
     */
    private int[] checkNum = new int[0];

    public CheckView(Context context) {
        super(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckNum(int[] checkNum) {
        this.checkNum = checkNum;
    }

    public int[] getCheckNum() {
        return checkNum;
    }

    public void invaliChenkNum() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(getResources().getColor(R.color.ui_check_bg));
        paint.setColor(getResources().getColor(R.color.ui_check_noise));
        paint.setStrokeWidth(2);
        for (int i = 0; i < 4; i++) {
            // nextInt needs a positive bound, hence w + 1 and h + 1. Before layout both sizes are
            // 0, so every end of a line lands at 0.
            canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1), random.nextInt(w + 1), random.nextInt(h + 1), paint);
        }
        paint.setColor(getResources().getColor(R.color.ui_check_text));
        paint.setTextSize(h * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        // One equal cell per digit, with each digit centred in its cell. A width of 200 with four
        // digits gives cells of 50, centred at 25, 75, 125 and 175. The max guards the empty case.
        float cell = (float) w / Math.max(checkNum.length, 1);
        for (int i = 0; i < checkNum.length; i++) {
            canvas.drawText(String.valueOf(checkNum[i]), cell * (i + 0.5f), h * 0.7f, paint);
        }
    }
}
