/*
 * Gives its SingleFragmentActivity base a new FeedbackFragment each time getTargetFragement is
 * called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.FeedbackFragment;

public class FeedbackActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new FeedbackFragment();
    }
}
