/*
 * Gives its SingleFragmentActivity base a new LoginFragment each time getTargetFragement is
 * called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.LoginFragment;

public class LoginActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new LoginFragment();
    }
}
