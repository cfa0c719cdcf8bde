/*
 * Runs a two-stage sign-up screen. The first panel checks the name and password locally, then
 * checks that no backend user already has the student number, then posts the student number and
 * password to a remote portal login. Only when the portal accepts them is the second panel
 * inflated, for a phone number, an SMS code and the final account creation. Answers from the
 * portal and the SMS request, and every tick of a background Timer, become Messages for the shared
 * Handler, which runs the matching UI step. Form values are copied into the User singleton as they
 * pass checks, and again just before sign-up, so the new account and the post-registration setup
 * both read from that one object.
 */
package com.zenmerel.handy.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SignUpCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.EditTextUtils;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.utils.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterFragment extends Fragment {

    /**
     * Applied through EditTextUtils.setMaxLength to the phone field once the second panel is
     * inflated.
     */
    private static final int PHONE_NUMBER_MAX_LENGTH = 11;

    /**
     * Names are capped at 6 characters by the input limit and must be at least NAME_MIN_LENGTH
     * after trimming, checked in isInputCorrect.
     */
    private static final int NAME_MAX_LENGTH = 6;

    /**
     * Message code for one countdown tick; it shares the `what` space with the codes below, so
     * every value must stay distinct.
     */
    private static final int COUNT_DOWN = 3;

    /**
     * Passwords are capped at 40 characters as typed and need at least PASSWORD_MIN_LENGTH after
     * trimming.
     */
    private static final int PASSWORD_MAX_LENGTH = 40;

    private static final int NAME_MIN_LENGTH = 2;

    private static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * Message codes posted to sHandler: SMS code sent, portal accepted the student number, portal
     * rejected it, and no portal response at all.
     */
    private static final int SEND_SUCCESSFULLY = 1;

    private static final int STU_NUMBER_TRUE = 4;

    private static final int STU_NUMBER_FALSE = 5;

    private static final int NET_ERROR = 6;

    private EditText mEditName;

    private EditText mEditStuNumber;

    private EditText mEditPassword;

    private EditText mEditPhoneNumber;

    private EditText mEditProveCode;

    private Spinner mSpiGender;

    private Spinner mSpiSchool;

    private Button mBtnSure;

    private Button mBtnSendProveCode;

    private Button mBtnRegister;

    /**
     * Created anew for each countdown and cancelled by the handler once the count drops below
     * zero.
     */
    private Timer mTimer;

    /**
     * Seconds shown on the send-code button; the handler shows the value, then decrements it, and
     * resets it to 59 when a countdown ends.
     */
    private int countNum = 59;

    /**
     * Inflated once and kept, so a recreated fragment view reuses this tree and init runs only the
     * first time.
     */
    private View mRootView;

    /**
     * Created with the fragment, so messages run on the thread whose Looper was current then;
     * Timer ticks from a background thread reach the button only through this handler.
     */
    private Handler sHandler = new Handler() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SUCCESSFULLY:
                    btnCountDown();
                    break;
                // Trace: the first tick, one second after sending, shows "59" and leaves 58. The
                // sixtieth tick sets "0", drops to -1, and in the same call restores the label,
                // background and clickability, about sixty seconds after the send.
                case COUNT_DOWN:
                    mBtnSendProveCode.setText("" + countNum);
                    countNum--;
                    if (countNum < 0) {
                        countNum = 59;
                        mTimer.cancel();
                        mBtnSendProveCode.setClickable(true);
                        mBtnSendProveCode.setText(R.string.get_prove_code);
                        mBtnSendProveCode.setBackgroundResource(R.drawable.btn_round);
                    }
                    break;
                // Portal accepted: close the dialog left open by stuNumIsExist, shrink the first
                // panel from its top edge, inflate the second panel, hide the first, then grow the
                // code panel in.
                case STU_NUMBER_TRUE:
                    App.dismissDialog();
                    scaleItem(mRootView.findViewById(R.id.lly_stu_number), 1.0f, 0.0f);
                    showViewStub();
                    mRootView.findViewById(R.id.lly_stu_number).setVisibility(View.GONE);
                    scaleItem(mRootView.findViewById(R.id.lly_provecode), 0.0f, 1.0f);
                    break;
                // Closes the same dialog, leaving the first panel in place so the student number
                // or password can be corrected and confirmed again.
                case STU_NUMBER_FALSE:
                    App.dismissDialog();
                    App.toast(R.string.please_check_stu_num_or_pass);
                    break;
                case NET_ERROR:
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_register, container, false);
            init();
        }
        return mRootView;
    }

    /**
     * Binds the first panel's views, applies length limits, fills the gender and school spinners
     * from string arrays, and wires the confirm and back buttons.
     */
    private void init() {
        mEditName = (EditText) mRootView.findViewById(R.id.edit_name);
        mSpiGender = (Spinner) mRootView.findViewById(R.id.spi_gender);
        mSpiSchool = (Spinner) mRootView.findViewById(R.id.spi_school);
        mEditStuNumber = (EditText) mRootView.findViewById(R.id.edit_student_number);
        mEditPassword = (EditText) mRootView.findViewById(R.id.edit_password);
        mBtnSure = (Button) mRootView.findViewById(R.id.btn_sure);

        EditTextUtils.setMaxLength(mEditName, NAME_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditPassword, PASSWORD_MAX_LENGTH);
        ArrayAdapter<String> adapterGender = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, App.getContext().getResources().getStringArray(R.array.gender));
        mSpiGender.setAdapter(adapterGender);
        ArrayAdapter<String> adapterSchool = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, App.getContext().getResources().getStringArray(R.array.school));
        mSpiSchool.setAdapter(adapterSchool);
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local checks run first; only if they pass does the backend query start, and that
                // query hands on to the portal check.
                if (isInputCorrect()) {
                    stuNumIsExist();
                }
            }
        });
        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity and starts LoginActivity in its place.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Queries the _User class for a row whose student_number equals the trimmed field. An empty
     * list goes on to the portal check with the waiting dialog still open; any match or error
     * closes the dialog with a toast. The student number later becomes the login username, so this
     * keeps it unique.
     */
    private void stuNumIsExist(){
        App.showDialog(getActivity(), R.string.waiting);

        AVQuery<AVObject> avQuery = new AVQuery<>("_User");
        avQuery.whereEqualTo("student_number", mEditStuNumber.getText().toString().trim());
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    Log.e("sdf", list.toString());
                    if (list.size() == 0) {   //如果不存在则请求验证教务处信息，对话框等教务处的回答再关闭
                        checkStuNumber();
                    } else {
                        App.dismissDialog();
                        App.toast(R.string.your_stu_num_exist);
                    }
                } else {
                    Log.e("StuNumError", e.getMessage() + "===" + e.getCode());
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                }
            }
        });
    }

    /**
     * Opens the sending dialog, which is closed here on a match or error, or in sendMessage once
     * the SMS request finishes.
     */
    private void isPhoneNumberExist(String phoneNum) {

        App.showDialog(getActivity(), R.string.sending);

        AVQuery<AVUser> query = AVUser.getQuery();
        query.whereEqualTo("phone", phoneNum);
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> list, AVException e) {
                if (e == null) {
                    if (list.size() != 0) {
                        App.dismissDialog();
                        App.toast(R.string.phone_number_has_registered);
                    } else {
                        // Sends to the phone held in User, which the send-code click set to this
                        // same trimmed number just before calling here.
                        sendMessage(User.getInstance().getPhone());
                    }
                } else {
                    Log.e("Register_isExist", e.getMessage() + "===" + e.getCode());
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                }
            }
        });
    }

    /**
     * Asks the backend to text a code to the number. Success posts SEND_SUCCESSFULLY so the
     * countdown starts on the handler's thread. Error code 600 gets its own toast, and any other
     * failure is logged with a network toast. The dialog is dismissed in both branches.
     */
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
                    if(e.getCode() == 600){
                        App.toast(R.string.so_frently);
                    } else{
                        Log.e("Register_send", e.getMessage() + "===" + e.getCode());
                        App.toast(R.string.please_check_your_network);
                    }
                    App.dismissDialog();
                }
            }
        });
    }

    /**
     * Disables the send-code button and greys it, then schedules a Timer whose task fires after
     * one second and every second after that; each run only posts COUNT_DOWN.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void btnCountDown() {

        mBtnSendProveCode.setFocusable(false);
        mBtnSendProveCode.setFocusableInTouchMode(false);
        mBtnSendProveCode.setPressed(false);
        mBtnSendProveCode.setClickable(false);
        mBtnSendProveCode.setBackgroundResource(R.drawable.btn_gray_pressed);

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = COUNT_DOWN;
                sHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * Checks run in order and stop at the first failure with a toast. The name is stored in User
     * as soon as it passes, and the password only when both pass. Example: "Li" with "abc123"
     * returns true; "abc12" is too short and "abc12!" fails the pattern.
     */
    private boolean isInputCorrect(){

        boolean is_correct = false;

        if(mEditName.getText().toString().trim().length() < NAME_MIN_LENGTH){
            App.toast(R.string.name_should_more_than_two);
        } else {
            User.getInstance().setName(mEditName.getText().toString().trim());
            if(mEditPassword.getText().toString().trim().length() < PASSWORD_MIN_LENGTH||
                    !mEditPassword.getText().toString().trim().matches("^[A-Za-z0-9]+$")){
                App.toast(R.string.password_should_more_than_two);
            } else {
                User.getInstance().setPassword(mEditPassword.getText().toString().trim());
                is_correct = true;
            }
        }

        return is_correct;
    }

    /**
     * Copies every form value into User, then has the backend check the SMS code for that phone.
     * Only when the code is accepted is the AVUser built and signed up; both failures close the
     * dialog with a network toast.
     */
    private void register() {

        App.showDialog(getActivity(), R.string.registing);

        User.getInstance().setGender(mSpiGender.getSelectedItem().toString().trim());
        User.getInstance().setSchool(mSpiSchool.getSelectedItem().toString().trim());
        User.getInstance().setStuNumber(mEditStuNumber.getText().toString().trim());
        User.getInstance().setPhone(mEditPhoneNumber.getText().toString().trim());
        User.getInstance().setName(mEditName.getText().toString().trim());
        User.getInstance().setPassword(mEditPassword.getText().toString().trim());
        // New accounts start as non-couriers with a zero balance, matching the fields put on the
        // backend user below.
        User.getInstance().setIsCourier(false);
        User.getInstance().setAccountBalance(0.0);

        Log.e("register","verifyStart");
        AVOSCloud.verifyCodeInBackground(mEditProveCode.getText().toString().trim(),
                User.getInstance().getPhone(), new AVMobilePhoneVerifyCallback() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void done(AVException e) {

                        Log.e("register","enter here");
                        if (e == null) {
                            AVUser user = new AVUser();
                            // The student number serves as the login username, which is why
                            // stuNumIsExist rejects duplicates.
                            user.setUsername(User.getInstance().getStuNumber());
                            user.setPassword(User.getInstance().getPassword());
                            user.put("name", User.getInstance().getName());
                            user.put("gender", User.getInstance().getGender());
                            user.put("school", User.getInstance().getSchool());
                            user.put("student_number", User.getInstance().getStuNumber());
                            user.put("phone", User.getInstance().getPhone());
                            user.put("is_courier", false);
                            user.put("account_balance", 0);
                            user.put("finished_bill_num", 0);
                            user.put("reachable", false);
                            // Each new user gets a new UserHelper object attached under
                            // user_helper.
                            user.put("user_helper", new AVObject("UserHelper"));

                            Log.e("register", "注册中。。。。");

                            String gender = User.getInstance().getGender();
                            Drawable drawable;
                            // These four gender labels map to the boy avatar; any other spinner
                            // selection gets the girl avatar.
                            if(gender.equals(App.getContext().getString(R.string.dashu))||
                                    gender.equals(App.getContext().getString(R.string.shenshi))||
                                    gender.equals(App.getContext().getString(R.string.diaosi))||
                                    gender.equals(App.getContext().getString(R.string.gaofushuai))){
                                drawable = App.getContext().getResources().getDrawable(R.drawable.default_icon_boy);
                            } else {
                                drawable = App.getContext().getResources().getDrawable(R.drawable.default_icon_girl);
                            }

                            // The resource drawable is cast to BitmapDrawable and compressed to
                            // JPEG at quality 100 in memory; if no bitmap is obtained, the file is
                            // built from an empty byte array.
                            Bitmap bitmap = null;
                            if (drawable != null) {
                                bitmap= ((BitmapDrawable) drawable).getBitmap();
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            if (bitmap != null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            }
                            AVFile file = new AVFile("icon.jpeg", baos.toByteArray());
                            user.put("head_portrait", file);

                            user.signUpInBackground(new SignUpCallback() {
                                @Override
                                public void done(AVException e) {
                                    // On success the dialog closes, DataTranslateUtils fills the
                                    // local user from the saved AVUser, the IM client is opened
                                    // and notifications start. Navigation to MainActivity is
                                    // skipped if the fragment has no activity by the time the
                                    // callback arrives.
                                    if (e == null) {
                                        App.dismissDialog();
                                        App.toast(R.string.register_successfully);
                                        DataTranslateUtils.avObject2User(user);
                                        ImClientManager.getInstance().open(null);
                                        NotificationUtils.startGetNotificationTransaction();

                                        if (getActivity() != null) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intent);

                                            getActivity().finish();
                                        }
                                    } else {
                                        Log.e("Register_register", e.getMessage() + "===" + e.getCode());
                                        App.dismissDialog();
                                        App.toast(R.string.please_check_your_network);
                                    }
                                }
                            });
                        } else {
                            Log.e("Register_verify", e.getMessage() + "===" + e.getCode());
                            App.dismissDialog();
                            App.toast(R.string.please_check_your_network);
                        }
                    }
                });
    }

    /**
     * Posts the student number and password as form fields to the portal login and turns the
     * outcome into a message. A normal response whose body starts with "<script>" means accepted,
     * and any other body means rejected. An error carrying an HTTP response means accepted on 302
     * and rejected otherwise. An error with no response means network failure. A new queue is made
     * per call and stopped in either listener after its single answer.
     */
    private void checkStuNumber() {

        final RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://portal.ccnu.edu.cn/loginAction.do",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        requestQueue.stop();
                        Log.e("response", s);
                        Message message = new Message();
                        if (s.startsWith("<script>")) {
                            message.what = STU_NUMBER_TRUE;
                        } else {
                            message.what = STU_NUMBER_FALSE;
                        }
                        sHandler.sendMessage(message);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                requestQueue.stop();
                Message message = new Message();
                // A null networkResponse means no HTTP reply arrived at all, so the user is told
                // to check the network instead of the credentials.
                if (volleyError.networkResponse != null) {
                    Log.e("erroeResponse", volleyError.getClass().getName());
                    // A 302 reaches this listener as an error carrying its networkResponse, and it
                    // is treated as acceptance.
                    if (volleyError.networkResponse.statusCode == 302) {
                        message.what = STU_NUMBER_TRUE;
                    } else {
                        message.what = STU_NUMBER_FALSE;
                    }
                } else {
                    message.what = NET_ERROR;
                }
                sHandler.sendMessage(message);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("userName", mEditStuNumber.getText().toString().trim());
                map.put("userPass", mEditPassword.getText().toString().trim());

                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
                map.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/44.0.2403.155 Safari/537.36");

                return map;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Inflates the second panel, binds its phone, code and button views, hides the title bar,
     * limits the phone length, and wires the send-code and register buttons.
     */
    private void showViewStub() {

        ViewStub viewStub = (ViewStub) mRootView.findViewById(R.id.vs_prove_code);
        if (viewStub == null) return; // an earlier answer of the portal has shown it already
        viewStub.inflate();

        mEditPhoneNumber = (EditText) mRootView.findViewById(R.id.edit_phone_number);
        mEditProveCode = (EditText) mRootView.findViewById(R.id.edit_prove_code);
        mBtnSendProveCode = (Button) mRootView.findViewById(R.id.btn_send_prove_code);
        mBtnRegister = (Button) mRootView.findViewById(R.id.btn_register);

        mRootView.findViewById(R.id.rtl_titlebar).setVisibility(View.GONE);
        EditTextUtils.setMaxLength(mEditPhoneNumber, PHONE_NUMBER_MAX_LENGTH);
        mBtnSendProveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = mEditPhoneNumber.getText().toString().trim();
                // Numbers that fail EditTextUtils.isPhoneNumber are ignored here with no request;
                // a valid one is stored in User before the existence check.
                if (EditTextUtils.isPhoneNumber(num)) {
                    User.getInstance().setPhone(num);
                    isPhoneNumberExist(num);
                }
            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Scales only vertically, from fromY to endY over 500 ms, with the pivot at the view's top
     * edge; 1→0 collapses the view upward and 0→1 unfolds it downward, while width stays at 1.
     */
    private void scaleItem(View view, float fromY, float endY) {
        ScaleAnimation scalrAnim = new ScaleAnimation(1.0f, 1.0f,
                fromY, endY, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        scalrAnim.setDuration(500);
        view.startAnimation(scalrAnim);
    }
}
