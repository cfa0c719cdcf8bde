package com.zenmerel.handy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages through fragments with a title each; the titles are what a TabLayout set up with this
 * pager shows on its tabs, so both lists must have the same order and size.
 */
public class MyViewPagerAdapter extends MyGuideViewPager {

    private List<String> mTitleList;

    public MyViewPagerAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
        super(fm, fragmentList);
        // Kept as given, not copied.
        mTitleList = titleList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from the fragment list, so a shorter title list throws here.
        return mTitleList.get(position);
    }
}
