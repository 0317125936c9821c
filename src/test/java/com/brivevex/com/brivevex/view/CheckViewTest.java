/*
 * Checks that digits from CheckUtil.getCheckNum, set on CheckView and drawn, are accepted by
 * CheckUtil.checkNum against the view's code when typed as one string.
 */
package com.brivevex.com.brivevex.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivevex.com.brivevex.util.CheckUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckViewTest {

    @Test
    public void drawnCodeIsTheOneCheckUtilAccepts() {
        CheckView view = new CheckView(RuntimeEnvironment.getApplication());
        // Measures, lays out and draws at 200 by 80 onto a bitmap, so the code is read back only
        // after a full draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 80);
        int[] code = CheckUtil.getCheckNum();
        view.setCheckNum(code);
        view.invaliChenkNum();
        view.draw(new Canvas(Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)));

        // Joins the digits without separators, so a code of 3, 0, 7, 1 becomes 3071.
        StringBuilder typed = new StringBuilder();
        for (int digit : code) {
            typed.append(digit);
        }
        assertTrue(CheckUtil.checkNum(typed.toString(), view.getCheckNum()));
    }
}
