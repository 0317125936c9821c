/*
 * setImageResources builds one ImageView per ADInfo, has the listener load each picture and report
 * its taps, then installs a pager adapter over that list. The turn runnable advances the pager and
 * reposts itself. One chain runs while the view shows more than one picture. Each place that
 * starts a chain first removes any pending one, and detaching from the window stops it.
 */
package com.brivevex.com.brivevex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivevex.com.brivevex.bean.ADInfo;

import java.util.ArrayList;

/**
 * A banner: one picture per ADInfo in a pager that turns to the next picture every few seconds.
 * The listener loads each picture and hears taps.
 */
public class CycleImageView extends FrameLayout {
    private static final long TURN_DELAY = 3000;
    private final ViewPager pager;
    /**
     * Shared by the adapter and turn, and rebuilt on each setImageResources call.
     */
    private final ArrayList<ImageView> images = new ArrayList<ImageView>();

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last picture to the first: with 3 pictures, index 2 goes to 0.
            pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            postDelayed(this, TURN_DELAY);
        }
    };

    public CycleImageView(Context context) {
        this(context, null);
    }

    public CycleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageResources(final ArrayList<ADInfo> infoList, final ImageCycleViewListener listener) {
        // The chain is stopped first. A turn left running with an empty list would take a modulo
        // by zero, and a second chain would turn the pages twice as often.
        removeCallbacks(turn);
        images.clear();
        for (int i = 0; i < infoList.size(); i++) {
            final ADInfo info = infoList.get(i);
            // Captured per picture, so each click reports its own index.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(info, position, v);
                }
            });
            listener.displayImage(info.image, image);
            images.add(image);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pager adds and removes the same ImageView objects instead of creating new
                // ones, so isViewFromObject can compare by identity.
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // A single picture, or none, never turns.
        if (images.size() > 1) {
            postDelayed(turn, TURN_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(turn);
        if (images.size() > 1) {
            postDelayed(turn, TURN_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    public static interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int postion, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }
}
