package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.WithdrawFragment;

public class WithdrawActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new WithdrawFragment();
    }
}
