/*
 * Hosts the two order tabs, the rob bill center and my rob bills, in a ViewPager tied to a
 * fixed-mode TabLayout. The pager is kept in a static field so other screens can switch tabs
 * through changeCurrentView without holding this fragment; that only works once init has run.
 */
package com.zenmerel.handy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.handy.R;
import com.zenmerel.handy.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单界面
 */
public class TaskFragment extends Fragment {

    private View mRootView;

    private TabLayout mTlTab;

    /**
     * 用来存放title，用于ViewPager
     */
    private List<String> mListTitle;

    /**
     * 用来存放fragment，用于ViewPager
     */
    private List<Fragment> mListFragment;

    /**
     * Static so changeCurrentView can reach it; it holds the pager of the most recently
     * initialized instance.
     */
    private static ViewPager mVpTask;

    private static final int ROB_CENTER_FRAGMENT = 10;
    private static final int MY_ROB_FRAGMENT = 11;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_task, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        // Titles and fragments are matched by index: 0 is the rob center and 1 is my rob bills,
        // which changeCurrentView relies on.
        mListTitle = new ArrayList<>();
        mListTitle.add(getString(R.string.rob_bill_center));
        mListTitle.add(getString(R.string.my_rob_bill));

        mListFragment = new ArrayList<>();
        mListFragment.add(new RobBillCenterFragment());
        mListFragment.add(new MyRobBillFragment());

        mTlTab = (TabLayout) mRootView.findViewById(R.id.tl_tab);
        mVpTask = (ViewPager) mRootView.findViewById(R.id.vp_task);
        // The child fragment manager is used because the pages are nested inside this fragment.
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(getChildFragmentManager(), mListTitle, mListFragment);
        mVpTask.setAdapter(adapter);
        mTlTab.setupWithViewPager(mVpTask);
        mTlTab.setTabMode(TabLayout.MODE_FIXED);
    }

    //切换当前的View
    public static void changeCurrentView(int targetView) {
        // Code 10 selects page 0 and 11 selects page 1; any other code is ignored.
        switch (targetView) {
            case ROB_CENTER_FRAGMENT:
                mVpTask.setCurrentItem(0);
                break;

            case MY_ROB_FRAGMENT:
                mVpTask.setCurrentItem(1);
                break;

            default:
                break;

        }
    }
}
