/*
 * Input form in which init fills and limits the fields once, when the view is first built. A tap
 * on submit passes through attemptToApply's checks, and only then does submitApply save the
 * record. On success, submitApply writes the pending mark keyed by the student number and closes
 * the screen. On failure, it logs the error and lets the user retry.
 */
package com.zenmerel.handy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.EditTextUtils;

/**
 * Form that saves an "ApplyCourier" record (student number, name, phone) for the signed-in user and
 * marks the application as pending in the "apply_courier" preferences, which the rob-bill centre
 * reads.
 */
public class ApplyCourierFragment extends Fragment {

    /**
     * Phone limit 11 matches the 11 digits isPhoneNumber requires; these limits are installed by
     * setMaxLength, which drops any other filter on the field.
     */
    private static final int NAME_MAX_LENGTH = 10;
    private static final int PHONE_NUMBER_MAX_LENGTH = 11;
    private static final int STU_NUM_MAX_LENGTH = 20;
    /**
     * Stored as the value under the student number key, not as the key.
     */
    private static final String HAVE_APPLY = "have_apply";

    private View mRootView = null;
    private EditText mEditName;
    private EditText mEditStuNum;
    private EditText mEditPhone;
    private Button mBtnSubmit;
    private SharedPreferences mPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is created again, so typed text survives and
        // init runs only once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_apply_courier, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        // Application context, so the preferences outlive this activity.
        mPreferences = App.getContext().getSharedPreferences("apply_courier", Context.MODE_PRIVATE);

        mEditName = (EditText) mRootView.findViewById(R.id.edit_apply_courier_name);
        mEditStuNum = (EditText) mRootView.findViewById(R.id.edit_apply_courier_stu_num);
        mEditPhone = (EditText) mRootView.findViewById(R.id.edit_apply_courier_phone);
        mBtnSubmit = (Button) mRootView.findViewById(R.id.btn_submit_apply_courier);

        EditTextUtils.setMaxLength(mEditName, NAME_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditStuNum, STU_NUM_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditPhone, PHONE_NUMBER_MAX_LENGTH);

        User user = User.getInstance();
        // Name and phone are prefilled only when the user has them, and stay editable; unknown
        // ones are left blank to be typed.
        if (user.getName() != null) mEditName.setText(user.getName());
        if (user.getPhone() != null) mEditPhone.setText(user.getPhone());
        // The application is always for the signed-in user, so a known student number is fixed.
        if (user.getStuNumber() != null) {
            mEditStuNum.setText(user.getStuNumber());
            mEditStuNum.setEnabled(false);
        }

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptToApply();
            }
        });

        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void attemptToApply() {
        // Trimmed, so a field of only spaces counts as empty.
        String name = mEditName.getText().toString().trim();
        String stuNum = mEditStuNum.getText().toString().trim();
        String phone = mEditPhone.getText().toString().trim();

        // Completeness is checked before the phone format, e.g. "1381234567" (10 digits) passes
        // this test but fails the next.
        if (name.equals("") || stuNum.equals("") || phone.equals("")) {
            App.toast(R.string.please_input_completely);
        } else if (!EditTextUtils.isPhoneNumber(phone)) {
            App.toast(R.string.please_check_your_phone_number);
        } else {
            submitApply(name, stuNum, phone);
        }
    }

    /**
     * stuNum is final because the save callback uses it as the preference key.
     */
    private void submitApply(String name, final String stuNum, String phone) {
        // Disabled until the save answers, so repeated taps cannot create duplicate records; it is
        // enabled again only on failure.
        mBtnSubmit.setEnabled(false);
        App.showDialog(getActivity(), R.string.waiting);
        AVObject avObject = new AVObject("ApplyCourier");
        avObject.put("student_num", stuNum);
        avObject.put("name", name);
        avObject.put("phone", phone);
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                App.dismissDialog();
                if (e == null) {
                    // Same key and value RobBillCenterFragment checks before offering to apply.
                    mPreferences.edit().putString(stuNum, HAVE_APPLY).apply();
                    App.toast(R.string.apply_courier_successfully);
                    // The callback can run after the user has left the screen, when getActivity()
                    // returns null.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Log.e("ApplyCourierError", e.getMessage() + "===" + e.getCode());
                    App.toast(R.string.please_check_your_network);
                    // Re-enabled so the same input can be submitted again.
                    mBtnSubmit.setEnabled(true);
                }
            }
        });
    }
}
