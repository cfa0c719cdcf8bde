/*
 * Gives its SingleFragmentActivity base a new HistoryTaskFragment each time getTargetFragement is
 * called.
 */
package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.HistoryTaskFragment;

public class HistoryTaskActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new HistoryTaskFragment();
    }
}
