/*
 * Gives its SingleFragmentActivity base a new AccountSettingFragment each time getTargetFragement
 * is called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.AccountSettingFragment;

public class AccountSettingActivity extends SingleFragmentActivity {

    @Override
    protected Fragment getTargetFragement() {
        return new AccountSettingFragment();
    }
}
