/*
 * Shows a three-page text pager and, when the enter button is pressed, stores a preference flag,
 * opens MainActivity and closes itself. The pager adapter builds one centered TextView per page
 * from the PAGES string ids and removes it again when the pager discards it.
 */
package com.brivevex.com.brivevex.activty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevex.com.brivevex.R;
import com.brivevex.com.brivevex.mysharedpreference.MyPreference;

/**
 * 首次启动的功能引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Page count and order come from this array; adding an id adds a page.
     */
    private static final int[] PAGES = {R.string.guide_page1, R.string.guide_page2, R.string.guide_page3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        vp_guide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        findViewById(R.id.btn_guide_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guide_enter:
                // The flag "is_first_in" is written as true before leaving; finish() then drops
                // the guide from the back stack so Back does not return to it.
                MyPreference.setBooleanValue("is_first_in", true);
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }
}
