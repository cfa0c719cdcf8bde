/*
 * Gives its SingleFragmentActivity base a new ChangePhoneFragment each time getTargetFragement is
 * called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.ChangePhoneFragment;

public class ChangePhoneActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new ChangePhoneFragment();
    }
}
