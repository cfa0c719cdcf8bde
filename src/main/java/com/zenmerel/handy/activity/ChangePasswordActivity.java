/*
 * Gives its SingleFragmentActivity base a new ChangePasswordFragment each time getTargetFragement
 * is called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.ChangePasswordFragment;

public class ChangePasswordActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new ChangePasswordFragment();
    }
}
