package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.TaskDetailFragment;

public class TaskDetailActivity extends SingleFragmentActivity {
    @Override
    protected Fragment getTargetFragement() {
        return new TaskDetailFragment();
    }
}
