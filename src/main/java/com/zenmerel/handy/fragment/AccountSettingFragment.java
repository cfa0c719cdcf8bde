/*
 * Shows the current user's phone number and routes the user to the change-phone or change-password
 * screens, or logs the user out. The root view and all listeners are set up once, on the first
 * onCreateView. onResume reloads the phone, so a number changed elsewhere appears when the user
 * comes back. Logout clears the server session and the chat client before the login screen
 * replaces every open activity.
 */
package com.zenmerel.handy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.ChangePasswordActivity;
import com.zenmerel.handy.activity.ChangePhoneActivity;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.ImClientManager;

public class AccountSettingFragment extends Fragment {

    private RelativeLayout mRlyChangePhone;
    private RelativeLayout mRlyCahgnePasseword;
    private Button mBtnLogout;

    private TextView mTvMyPhone;

    private View mRootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and init is run only on the first call; later calls return the same
        // view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_account_setting, container, false);
            init();
        }

        return mRootView;
    }

    private void init() {
        mRlyChangePhone = (RelativeLayout) mRootView.findViewById(R.id.rly_change_phone);
        mRlyCahgnePasseword = (RelativeLayout) mRootView.findViewById(R.id.rly_change_password);
        mBtnLogout = (Button) mRootView.findViewById(R.id.btn_logout_setting);
        mTvMyPhone = (TextView) mRootView.findViewById(R.id.tv_my_phone);

        mTvMyPhone.setText(User.getInstance().getPhone());

        mRlyCahgnePasseword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
            }
        });

        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out and finishes the other screens before opening the login screen, then
                // finishes this activity, so back does not return to a logged-in screen.
                AVUser.logOut();
                // Also closes the client held by ImClientManager for the user who just logged out.
                ImClientManager.getInstance().close();
                // Finishes the other activities kept by ActivityController but spares the current
                // one, which still starts the login screen below.
                ActivityController.finishAllExceptNow(getActivity());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        mRlyChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePhoneActivity.class);
                startActivity(intent);
            }
        });

        // Back finishes the hosting activity rather than popping this fragment.
        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on return from ChangePhoneActivity, so the phone shown is reloaded
        // from the User singleton each time.
        mTvMyPhone.setText(User.getInstance().getPhone());
    }
}
