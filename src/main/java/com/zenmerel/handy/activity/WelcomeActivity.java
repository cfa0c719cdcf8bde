package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.WelcomeFragment;

public class WelcomeActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new WelcomeFragment();
    }
}
