package com.zenmerel.handy.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.object.User;

/**
 * Read-only page with the signed-in user's portrait, name, gender, school, student number and
 * phone, all taken from the local User.
 */
public class PersonalInfoFragment extends Fragment {

    private View mRootView = null;
    private SimpleDraweeView mSdvHeadPortrait;
    private TextView mTvName;
    private TextView mTvGender;
    private TextView mTvSchool;
    private TextView mTvStuNumber;
    private TextView mTvPhone;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so init wires it up once; the user data is
        // filled in onResume instead, which runs after this on every return.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_personal_info, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        mSdvHeadPortrait = (SimpleDraweeView) mRootView.findViewById(R.id.sdv_personal_info_head_portrait);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_personal_info_name);
        mTvGender = (TextView) mRootView.findViewById(R.id.tv_personal_info_gender);
        mTvSchool = (TextView) mRootView.findViewById(R.id.tv_personal_info_school);
        mTvStuNumber = (TextView) mRootView.findViewById(R.id.tv_personal_info_stu_num);
        mTvPhone = (TextView) mRootView.findViewById(R.id.tv_personal_info_phone);

        // Back closes the hosting activity rather than popping a fragment.
        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Refilled on every resume, so a phone changed on another screen shows when coming back.
     */
    @Override
    public void onResume() {
        super.onResume();
        showUserInfo();
    }

    private void showUserInfo() {
        User user = User.getInstance();
        // A null field shows as empty text.
        mTvName.setText(user.getName());
        mTvGender.setText(user.getGender());
        mTvSchool.setText(user.getSchool());
        // The username is the student number; it stands in when the separate field was never set.
        mTvStuNumber.setText(user.getStuNumber() != null ? user.getStuNumber() : user.getUserName());
        mTvPhone.setText(user.getPhone());
        // Without a portrait URL the layout's placeholder stays.
        if (user.getHeadProtrait() != null) {
            mSdvHeadPortrait.setImageURI(Uri.parse(user.getHeadProtrait()));
        }
    }
}
