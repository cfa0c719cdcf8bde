/*
 * Stores free-text feedback as a new "Feedback" cloud record with is_handler false, tagged with
 * the phone, name and student number held in the User singleton. Submitting blank text does
 * nothing. Otherwise a waiting dialog covers the save and is dismissed whatever the outcome.
 */
package com.zenmerel.handy.fragment;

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

public class FeedbackFragment extends Fragment {

    private View mRootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached so init binds the views and listeners only on the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_feedback, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        final EditText mEditFeedback = (EditText) mRootView.findViewById(R.id.edit_feedback);
        Button mBtnSubmitFeedback = (Button) mRootView.findViewById(R.id.btn_submit_feedback);

        mBtnSubmitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String advice = mEditFeedback.getText().toString().trim();
                // Trimmed-empty text is ignored without any message.
                if (!advice.equals("")) submitFeedback(advice);
            }
        });

        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void submitFeedback(String advice) {
        App.showDialog(getActivity(), R.string.waiting);
        AVObject avObject = new AVObject("Feedback");
        avObject.put("feedback", advice);
        avObject.put("is_handler", false);
        // The sender fields are copied from the User singleton at submit time, so the record
        // carries whatever values it holds then.
        avObject.put("phone", User.getInstance().getPhone());
        avObject.put("name", User.getInstance().getName());
        avObject.put("stu_num", User.getInstance().getStuNumber());
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    App.toast(R.string.feedback_successfully);
                    // The screen closes only on success (if the user has not left it already); on
                    // failure it stays open so the text can be sent again.
                    if (getActivity() != null) getActivity().finish();
                } else {
                    Log.e("SubmitFeedbackError",e.getMessage() + "===" + e.getCode());
                    App.toast(R.string.please_check_your_network);
                }
                // Reached on both branches, so the dialog never outlives the request.
                App.dismissDialog();
            }
        });
    }
}
