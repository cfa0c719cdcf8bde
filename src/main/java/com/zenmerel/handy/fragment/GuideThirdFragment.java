/*
 * Final page of the intro guide. Its start button records in the "is_first" preferences that
 * has_installed is true, opens the login screen and closes the guide's activity.
 */
package com.zenmerel.handy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.LoginActivity;

public class GuideThirdFragment extends Fragment{

    private View mRootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_guide_third, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        mRootView.findViewById(R.id.guide_btn_start_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("is_first", Context.MODE_PRIVATE);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so opening the login screen does not wait on storage.
                sharedPreferences.edit().putBoolean("has_installed", true).apply();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                // Finishing here keeps Back on the login screen from returning to the guide.
                getActivity().finish();
            }
        });
    }
}
