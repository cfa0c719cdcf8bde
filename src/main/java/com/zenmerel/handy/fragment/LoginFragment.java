/*
 * On login, the trimmed account and password are written into the User singleton first, and only
 * then checked for being non-empty. When both have text, AVUser.logInInBackground runs. On
 * success, avObject2User fills the singleton from the returned user, the IM client is opened,
 * notification fetching starts, and MainActivity replaces this screen. Failures are mapped to
 * toasts by error code.
 */
package com.zenmerel.handy.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.RegisterActivity;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.EditTextUtils;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.utils.NotificationUtils;

/**
 * Login screen: signs in with student number and password, loads the account into the local
 * User singleton, opens its IM client, then opens the main screen.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginFragment extends Fragment {

    /**
     * Cached so that init runs only when the view is first inflated.
     */
    private View mRootView = null;

    private EditText mEditAccount;
    private EditText mEditPassword;
    private Button mBtnLogin;
    private Button mBtnToRegister;

    /**
     * Length caps for the account and password fields, applied in init.
     */
    private static final int PHONE_NUMBER_MAX_LENGTH = 11;
    private static final int PASSWORD_MAX_LENGTH = 40;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public LoginFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_login, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        mEditAccount = (EditText) mRootView.findViewById(R.id.edit_account);
        mEditPassword = (EditText) mRootView.findViewById(R.id.edit_password);
        mBtnLogin = (Button) mRootView.findViewById(R.id.btn_login);
        mBtnToRegister = (Button) mRootView.findViewById(R.id.btn_to_register);

        EditTextUtils.setMaxLength(mEditAccount, PHONE_NUMBER_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditPassword, PASSWORD_MAX_LENGTH);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The singleton is overwritten on every tap, even when the check below then
                // rejects the input. Empty input produces no message.
                User.getInstance().setStuNumber(mEditAccount.getText().toString().trim());
                User.getInstance().setPassword(mEditPassword.getText().toString().trim());

                if (User.getInstance().getStuNumber() != null
                        && !User.getInstance().getStuNumber().equals("")
                        && User.getInstance().getPassword() != null
                        && !User.getInstance().getPassword().equals(""))
                    login(User.getInstance().getStuNumber(), User.getInstance().getPassword());
            }
        });

        mBtnToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }


    private void login(String stuNum, String password) {
        App.showDialog(getActivity(), R.string.logining);
        // The student number is passed as the username.
        AVUser.logInInBackground(stuNum, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (avUser != null && e == null) {
                    // The singleton is filled before the IM client opens and notification fetching
                    // starts.
                    DataTranslateUtils.avObject2User(avUser);
                    ImClientManager.getInstance().open(null);
                    NotificationUtils.startGetNotificationTransaction();
                    if (getActivity() != null) { // the user may have left the screen meanwhile
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        App.dismissDialog();

                        startActivity(intent);
                        getActivity().finish();
                    }
                    Log.e("LoginActivity", "login successfully");
                } else {
                    // Unknown user shows havent_signin, code 0 shows the network message, and a
                    // password mismatch shows password_is_wrong. Any other code is only logged,
                    // with no toast.
                    if (e.getCode() == AVException.USER_DOESNOT_EXIST) {
                        App.toast(R.string.havent_signin);
                    } else if (e.getCode() == 0) {
                        App.toast(R.string.please_check_your_network);
                    } else if (e.getCode() == AVException.USERNAME_PASSWORD_MISMATCH) {
                        App.toast(R.string.password_is_wrong);
                    } else {
                        Log.e("Login",e.getMessage() + "===" + e.getCode());
                    }
                }
                // Runs for every outcome, including success, where the dialog was already
                // dismissed above.
                App.dismissDialog();
            }
        });
    }

}
