/*
 * Lets a logged-in user change the password. Three length-limited fields are checked locally, then
 * the old and new values are sent to the server through AVUser.updatePasswordInBackground. A
 * waiting dialog covers the request and is dismissed in every callback branch. On success the
 * login screen opens and this activity finishes; a wrong old password and other failures each get
 * their own toast.
 */
package com.zenmerel.handy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.utils.EditTextUtils;

public class ChangePasswordFragment extends Fragment{

    /**
     * Limit passed to EditTextUtils.setMaxLength for each of the three password fields.
     */
    private static final int PASSWORD_MAX_LENGTH = 14;

    private EditText mEditOldPassword;
    private EditText mEditNewPassword;
    private EditText mEditConfirmPassword;
    private Button mBtnSureToChange;

    private View mRootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.fragment_change_password, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        mEditOldPassword = (EditText) mRootView.findViewById(R.id.edit_old_password);
        mEditNewPassword = (EditText) mRootView.findViewById(R.id.edit_new_password);
        mEditConfirmPassword = (EditText) mRootView.findViewById(R.id.edit_confrim_password);
        mBtnSureToChange = (Button) mRootView.findViewById(R.id.btn_sure_to_change);

        EditTextUtils.setMaxLength(mEditOldPassword, PASSWORD_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditNewPassword, PASSWORD_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditConfirmPassword, PASSWORD_MAX_LENGTH);

        mBtnSureToChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in isInputCorrect passes.
                if (isInputCorrect()) changePassword();
            }
        });

        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * 判断输入是否正确
     *
     * @return boolean 输入是否正确
     */
    private boolean isInputCorrect() {
        /*
        * 检查旧密码、新密码、确认新密码是否为空
        * */
        boolean isInputCorrect = true;

        // All checks run even after one fails; empty fields fail without a message, and only the
        // mismatch check below shows a toast.
        if (mEditOldPassword.getText().toString().trim().equals("")) {
            isInputCorrect = false;
        }

        if (mEditNewPassword.getText().toString().trim().equals("")) {
            isInputCorrect = false;

        }

        if (mEditConfirmPassword.getText().toString().trim().equals("")) {
            isInputCorrect = false;

        }

        /*
         * 验证设置的新密码和确认新密码是否一致
         * */
        if (!mEditNewPassword.getText().toString().trim().equals(
                mEditConfirmPassword.getText().toString().trim())) {
            // Compared after trimming: new "abc" and confirm "abc " match, while two empty fields
            // also match and fail only through the empty checks above.
            isInputCorrect = false;
            App.toast(R.string.new_password_not_equal_old_password);
        }

        return isInputCorrect;
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        // Shown before the request and dismissed at the end of done, on success or failure.
        App.showDialog(getActivity(), R.string.waiting);
        /*
         * 先取出当前用户，然后更新当前用户的密码
         * */
        AVUser avUser = AVUser.getCurrentUser();

        // The trimmed values are sent, so spaces at either end of a typed password are never part
        // of it.
        avUser.updatePasswordInBackground(
                mEditOldPassword.getText().toString().trim(),
                mEditNewPassword.getText().toString().trim(),
                new UpdatePasswordCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // After success the user is sent to log in again with the new password
                            // and this screen is finished, unless the user has left it already.
                            App.toast(R.string.change_successfully);
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        } else if (e.getCode() == AVException.USERNAME_PASSWORD_MISMATCH) {
                            App.toast(R.string.old_password_is_wrong);
                        } else {
                            // Any other error is logged with its code and reported as a network
                            // problem.
                            Log.e("ChangePasswordError", e.getMessage() + "===" + e.getCode());
                            App.toast(R.string.please_check_your_network);
                        }
                        App.dismissDialog();
                    }
                });
    }
}
