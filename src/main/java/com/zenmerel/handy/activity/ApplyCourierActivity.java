/*
 * Gives its SingleFragmentActivity base a new ApplyCourierFragment each time getTargetFragement is
 * called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.ApplyCourierFragment;

public class ApplyCourierActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new ApplyCourierFragment();
    }
}
