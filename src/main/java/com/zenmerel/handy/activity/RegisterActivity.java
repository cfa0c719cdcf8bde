package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.RegisterFragment;

/**
 * Screen showing only the registration form in a single-fragment host.
 */
public class RegisterActivity extends SingleFragmentActivity {
    /**
     * Hosts a new RegisterFragment as the screen's only fragment.
     */
    @Override
    protected Fragment getTargetFragement() {
        return new RegisterFragment();
    }
}
