package com.brivevex.com.brivevex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round picture of a recently used category; the same as CircleImageView.
 */
public class CircleTextImageView extends CircleImageView {

    public CircleTextImageView(Context context) {
        super(context);
    }

    public CircleTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleTextImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
