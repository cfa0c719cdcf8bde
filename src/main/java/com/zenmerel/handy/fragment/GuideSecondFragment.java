package com.zenmerel.handy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.handy.R;

/**
 * Second page of the first-run guide: one line of text and no button; swiping shows the next page.
 */
public class GuideSecondFragment extends Fragment {

    private View mRootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the pager asks again, so the layout is inflated once
        // per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_guide_second, container, false);
        }
        return mRootView;
    }
}
