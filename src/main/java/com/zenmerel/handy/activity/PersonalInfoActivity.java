package com.zenmerel.handy.activity;

import android.support.v4.app.Fragment;

import com.zenmerel.handy.fragment.PersonalInfoFragment;

public class PersonalInfoActivity extends SingleFragmentActivity {

    @Override
    protected Fragment getTargetFragement() {
        return new PersonalInfoFragment();
    }
}
