/*
 * Lets the signed-in user move their account to a new phone number in two steps. The send button
 * checks the number's format, queries the user table for any account already holding it, and only
 * if none is found requests an SMS code; success is posted to sHandler, which greys the button and
 * runs a one-second Timer countdown through countNum and mTimer. The confirm button verifies the
 * typed code against the phone field, then writes the number to the current AVUser, saves it,
 * mirrors it into the User singleton and closes the activity.
 */
package com.zenmerel.handy.fragment;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.EditTextUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneFragment extends Fragment {

    private View mRootView = null;

    private EditText mEditPhoneNum;
    private EditText mEditProveCode;
    private Button mBtnSendProveCode;
    private Button mBtnSureProveCode;

    private Timer mTimer;

    /**
     * Seconds shown on the send button while it is locked. Each COUNT_DOWN tick shows the value
     * and then decrements it, so the labels run 59 down to 0 (60 ticks). When it reaches -1, it is
     * reset to 59 for the next send.
     */
    private int countNum = 59;

    /**
     * Message codes for sHandler; they only need to differ from each other.
     */
    private static final int SEND_SUCCESSFULLY = 1;
    private static final int COUNT_DOWN = 3;
    private static final int NET_ERROR = 6;

    private static final int PHONE_NUMBER_MAX_LENGTH = 11;

    /**
     * Created without a Looper argument, so the handler is bound to the thread that builds the
     * fragment. Timer ticks come from a background thread and reach the views only through this
     * handler.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SUCCESSFULLY:
                    btnCountDown();
                    break;

                case COUNT_DOWN:
                    // Trace: the first tick, one second after a send, shows "59" and leaves 58.
                    // The tick that shows "0" leaves -1, so that same tick restores the button.
                    mBtnSendProveCode.setText("" + countNum);
                    countNum--;
                    if (countNum < 0) {
                        countNum = 59;
                        // Stops further ticks. btnCountDown creates a fresh Timer for every send,
                        // so this Timer is not reused.
                        mTimer.cancel();
                        mBtnSendProveCode.setClickable(true);
                        mBtnSendProveCode.setText(R.string.get_prove_code);
                        mBtnSendProveCode.setBackgroundResource(R.drawable.btn_round);
                    }
                    break;

                case NET_ERROR:
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                    break;

                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so a repeated onCreateView returns the same view and init's
        // lookups and listeners are set up only once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_register_prove_code, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        mEditPhoneNum = (EditText) mRootView.findViewById(R.id.edit_phone_number);
        mBtnSendProveCode = (Button) mRootView.findViewById(R.id.btn_send_prove_code);
        mEditProveCode = (EditText) mRootView.findViewById(R.id.edit_prove_code);
        mBtnSureProveCode = (Button) mRootView.findViewById(R.id.btn_register);

        EditTextUtils.setMaxLength(mEditPhoneNum, PHONE_NUMBER_MAX_LENGTH);

        mBtnSendProveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An input that fails the phone format check is ignored with no message.
                String num = mEditPhoneNum.getText().toString().trim();
                if (EditTextUtils.isPhoneNumber(num))
                    isPhoneNumberExist(num);
            }
        });

        mBtnSureProveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only code shows a prompt and never reaches the server.
                if (!mEditProveCode.getText().toString().trim().equals("")) {
                    changePhone();
                } else App.toast(R.string.please_input_deal_code);
            }
        });

        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @TargetApi(21)
    private void btnCountDown() {
        // Locks and greys the button so no second SMS request can start during the countdown. The
        // schedule below fires its first tick after 1000 ms, then every 1000 ms.
        mBtnSendProveCode.setFocusable(false);
        mBtnSendProveCode.setFocusableInTouchMode(false);
        mBtnSendProveCode.setPressed(false);
        mBtnSendProveCode.setClickable(false);
        mBtnSendProveCode.setBackgroundResource(R.drawable.btn_gray_pressed);
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only posts a message and leaves the views to
                // sHandler.
                Message message = new Message();
                message.what = COUNT_DOWN;
                sHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    // 判断手机号码是否存在
    private void isPhoneNumberExist(String phoneNum) {
        // The dialog stays up until a callback dismisses it: after a query failure, after finding
        // an existing user, or after the SMS request finishes.
        App.showDialog(getActivity(), R.string.sending);
        AVQuery<AVUser> query = AVUser.getQuery();
        query.whereEqualTo("phone", phoneNum);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    // Any matching user, even one, means the number is taken, so no code is sent.
                    if (list.size() != 0) {
                        App.dismissDialog();
                        App.toast(R.string.phone_number_has_registered);
                    } else {
                        // The code goes to the number that was checked, even if the field was
                        // edited while the query ran.
                        sendMessage(phoneNum);
                    }
                } else {
                    Log.e("Register_isExist",e.getMessage() + "===" + e.getCode());
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                }
            }
        });
    }

    private void sendMessage(String phoneNum) {
        AVOSCloud.requestSMSCodeInBackground(phoneNum, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    Message message = new Message();
                    message.what = SEND_SUCCESSFULLY;
                    sHandler.sendMessage(message);
                    App.dismissDialog();
                    App.toast(R.string.send_successfully);
                } else {
                    // Error code 600 gets its own so_frently message. Every other failure is
                    // logged and reported as a network problem, and the dialog is dismissed either
                    // way.
                    if (e.getCode() == 600) {
                        App.toast(R.string.so_frently);
                    } else {
                        Log.e("Register_send",e.getMessage() + "===" + e.getCode());
                        App.toast(R.string.please_check_your_network);
                    }
                    App.dismissDialog();
                }
            }
        });
    }

    /**
     * Reads the phone field's current text for the verify call, again for the save, and again for
     * the singleton. No dialog is shown, and any verify or save error shows the network message.
     */
    private void changePhone() {
        AVOSCloud.verifyCodeInBackground(mEditProveCode.getText().toString().trim(),
                mEditPhoneNum.getText().toString().trim(), new AVMobilePhoneVerifyCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Assumes a user is signed in, since the result is used without a null
                            // check.
                            AVUser avUser = AVUser.getCurrentUser();
                            avUser.put("phone", mEditPhoneNum.getText().toString().trim());
                            avUser.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        App.toast(R.string.change_successfully);
                                        // The local User copy changes only after the server save
                                        // succeeds, so it follows the stored record.
                                        User.getInstance().setPhone(mEditPhoneNum.getText().toString().trim());
                                        // The save can finish after the fragment has left its
                                        // activity, hence the null check.
                                        if (getActivity() != null) getActivity().finish();
                                    } else {
                                        Log.e("ChangePhoneSaveError",e.getMessage() + "===" + e.getCode());
                                        App.toast(R.string.please_check_your_network);
                                    }
                                }
                            });
                        } else {
                            Log.e("ChangePhoneVerifyError",e.getMessage() + "===" + e.getCode());
                            App.toast(R.string.please_check_your_network);
                        }
                    }
                });
    }
}
