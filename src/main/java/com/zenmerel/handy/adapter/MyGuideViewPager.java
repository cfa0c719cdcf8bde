/*
 * Adapter that hands a ViewPager a fixed list of fragments: page n is list item n, and the count
 * is the list size, or zero when the list is null.
 */
package com.zenmerel.handy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages through fragments in list order (the first-run guide; titled tabs in MyViewPagerAdapter).
 */
public class MyGuideViewPager extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public MyGuideViewPager(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // The list is kept as passed in, not copied; this is only called for positions below
        // getCount.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }
}
