package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.PublishFragment;

public class PublishActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new PublishFragment();
    }
}
