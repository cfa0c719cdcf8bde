package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.AboutUsFragment;

/**
 * Screen showing only the about-us page in a single-fragment host.
 */
public class AboutUsActivity extends SingleFragmentActivity {
    /**
     * Hosts a new AboutUsFragment as the screen's only fragment.
     */
    @Override
    protected Fragment getTargetFragement() {
        return new AboutUsFragment();
    }
}
