/*
 * Hands a ViewPager the fragment at each position of mList, and the page count is the list size.
 * FragmentPagerAdapter keeps the fragments it has created in the FragmentManager, so getItem is
 * asked only for pages not yet made.
 */
package com.brivevex.com.brivevex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the given list, in its order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> mList) {
        super(fm);
        this.mList = mList;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
