/*
 * Shows a static about screen whose back button finishes the hosting activity; the view is
 * inflated once and reused if the fragment's view is created again.
 */
package com.zenmerel.handy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.handy.R;

public class AboutUsFragment extends Fragment{

    private View mRootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeping mRootView means init runs only once, so the back listener is attached a single
        // time.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_about_us, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }
}
