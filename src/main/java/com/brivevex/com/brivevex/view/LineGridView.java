/*
 * After the children are drawn, works out each visible cell's adapter position and draws grid
 * lines over it: a right line and a bottom line where they apply.
 */
package com.brivevex.com.brivevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.brivevex.com.brivevex.R;

/**
 * A GridView that draws a line between neighbouring cells (none on the outer edges).
 */
public class LineGridView extends GridView {
    private final Paint paint = new Paint();

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.ui_grid_line));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        int count = getChildCount();
        // A column count of zero or less would break the modulo below, so nothing is drawn then.
        if (columns <= 0 || count == 0) {
            return;
        }
        // Start of the last row: 10 items in 3 columns give (9 / 3) * 3 = 9, so positions 0 to 8
        // get a bottom line and position 9 does not.
        int lastRowStart = (getAdapter().getCount() - 1) / columns * columns;
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            int position = getFirstVisiblePosition() + i;
            // The last column gets no right line: with 3 columns, positions 2, 5 and 8 are
            // skipped.
            if ((position + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
            }
            if (position < lastRowStart) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
            }
        }
    }
}
