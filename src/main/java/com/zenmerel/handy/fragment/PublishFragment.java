/*
 * Shows a form for publishing a delivery task, checks it, saves it as a "Task" record through the
 * AVOS cloud SDK, and then charges its price to the current user's account balance. onCreateView
 * inflates the layout once, and init wires the views, fills the receiver fields from
 * SharedPreferences and sets up the spinners and the date picker. A publish click copies the
 * fields into a fresh Bill with initReceiver and runs a chain of checks. If they pass, publish
 * saves the task and then the user's new balance. If the user save fails, the task is deleted
 * again. On success, a message to mHandler updates the cached balance and closes the activity.
 */
package com.zenmerel.handy.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.EditTextUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PublishFragment extends Fragment {
    private EditText mEditReceiverName;
    private EditText mEditReceiverPhone;
    private EditText mEditReceivePosition;
    private EditText mEditExpressName;
    private EditText mEditTaskDetail;
    private Spinner mSpiTimeFrom;
    private Spinner mSpiTimeEnd;
    private Button mBtnSureToPublish;
    private TextView mTvDate;
    private EditText mEditMoney;

    /**
     * Rebuilt on every publish click, so no values carry over from an earlier attempt.
     */
    private Bill mBill;
    private View mRootView;
    private SharedPreferences mPreferences;

    /**
     * Sentinel default for SharedPreferences reads, so a missing key can be told apart from any
     * stored value.
     */
    private static final String NO_DATA = "no_data";
    private static final int NAME_MAX_LENGTH = 6;
    private static final int NAME_MIN_LENGTH = 2;
    private static final int PHONE_NUMBER_MAX_LENGTH = 11;

    private static final int PUBLISH_SUCCESSFULLY = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept in a field, so init and its listeners run only once even if the
        // fragment's view is requested again.
        if (mRootView == null) {

            mRootView = inflater.inflate(R.layout.fragment_publish, container, false);

            init();

        }

        return mRootView;
    }

    private void init() {
        // The "publish_info" file holds the last published receiver name, phone and location,
        // which publish writes and initInfo reads back.
        mPreferences = App.getContext().getSharedPreferences("publish_info", Activity.MODE_PRIVATE);

        mEditTaskDetail = (EditText) mRootView.findViewById(R.id.edit_task_detail);
        mEditReceiverName = (EditText) mRootView.findViewById(R.id.edit_receiver_name);
        mEditReceiverPhone = (EditText) mRootView.findViewById(R.id.edit_receiver_phone);
        mEditReceivePosition = (EditText) mRootView.findViewById(R.id.edit_receive_position);
        mEditExpressName = (EditText) mRootView.findViewById(R.id.edit_express_name);
        mTvDate = (TextView) mRootView.findViewById(R.id.tv_date);
        mSpiTimeFrom = (Spinner) mRootView.findViewById(R.id.spi_time_from);
        mSpiTimeEnd = (Spinner) mRootView.findViewById(R.id.spi_time_end);
        mBtnSureToPublish = (Button) mRootView.findViewById(R.id.btn_sure_to_publish);
        mEditMoney = (EditText) mRootView.findViewById(R.id.edit_money);

        // Caps input length while typing; the minimum name length is only checked at publish time.
        EditTextUtils.setMaxLength(mEditReceiverName, NAME_MAX_LENGTH);
        EditTextUtils.setMaxLength(mEditReceiverPhone, PHONE_NUMBER_MAX_LENGTH);

        EditTextUtils.stopParentScroll(mEditTaskDetail);
        EditTextUtils.stopParentScroll(mEditReceivePosition);

        initDate();

        initInfo();

        //spinner_from的适配器
        ArrayAdapter<String> adapterFrom = new ArrayAdapter<>(
                getActivity(),
                R.layout.item_spinner,
                App.getContext().getResources().getStringArray(R.array.time)
        );
        mSpiTimeFrom.setAdapter(adapterFrom);

        //spinner_end的适配器
        ArrayAdapter<String> adapterTo = new ArrayAdapter<>(
                getActivity(),
                R.layout.item_spinner,
                App.getContext().getResources().getStringArray(R.array.time_reverse)
        );
        mSpiTimeEnd.setAdapter(adapterTo);

        //确认发布
        mBtnSureToPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBill = new Bill();

                initReceiver();

                // The checks run in a fixed order and only the first failing one is reported with
                // a toast, so later fields are not checked until earlier ones pass.
                if (!mBill.isEmpty()) {

                    if (EditTextUtils.isPhoneNumber(mBill.getReceiverPhone())) {

                        if (mBill.getReceiverName().length() >= NAME_MIN_LENGTH) {

                            // The start index must be below 27 minus the end spinner's index. For
                            // example, start 5 with end 20 gives 5 < 7 and passes, while start 5
                            // with end 22 gives 5 < 5 and is rejected.
                            if (mSpiTimeFrom.getSelectedItemPosition() < (27 - mSpiTimeEnd.getSelectedItemPosition())) {

                                // Only an empty price field is rejected here; any non-empty text
                                // goes on to be parsed by BigDecimal.
                                if (!mBill.getPrice().equals("")) {

                                    // Compares the price with the balance cached in the User
                                    // singleton, not a value fetched from the server.
                                    if (new BigDecimal(mBill.getPrice()).doubleValue() <= User.getInstance().getAccountBalance()) {

                                        publish();

                                    } else {
                                        // When the balance is too low nothing is published, and
                                        // the form stays filled so the user can lower the price.
                                        showAlertDialog();
                                    }

                                } else {
                                    App.toast(R.string.price_can_not_be_zero);
                                }

                            } else {
                                App.toast(R.string.end_should_bigger_than_from);
                            }

                        } else {
                            App.toast(R.string.name_should_more_than_two);
                        }

                    } else {
                        App.toast(R.string.please_check_your_phone_number);
                    }


                } else {
                    App.toast(R.string.please_input_completely);
                }

            }
        });

        //返回
        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        //设置日期
        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same Calendar gives the dialog its initial date (today), is then truncated
                // to the minimum time of day, and is reused by onDateSet.
                final Calendar cal = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(
                        getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Only year, month and day change here; the time fields stay at
                                // the values set below because the dialog is shown only after that
                                // step.
                                cal.set(year, monthOfYear, dayOfMonth);
                                mTvDate.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE).format(cal.getTimeInMillis()));
                            }
                        },
                        cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)
                );

                // Resetting the time fields to their minimums makes the lower bound the very start
                // of today, so today stays selectable while earlier days do not.
                cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
                cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
                cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
                cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

                dialog.getDatePicker().setMinDate(cal.getTimeInMillis());

                dialog.show();
            }
        });
    }

    private void initInfo() {

        // Each key is read twice: once to test against the sentinel, once to fill the field;
        // stored values always replace the layout's default text.
        if (!mPreferences.getString("name", NO_DATA).equals(NO_DATA)) {
            mEditReceiverName.setText(mPreferences.getString("name", NO_DATA));
        }

        if (!mPreferences.getString("phone", NO_DATA).equals(NO_DATA)) {
            mEditReceiverPhone.setText(mPreferences.getString("phone", NO_DATA));
        }

        if (!mPreferences.getString("location", NO_DATA).equals(NO_DATA)) {
            mEditReceivePosition.setText(mPreferences.getString("location", NO_DATA));
        }

    }

    private void initDate() {
        // Uses the same date pattern as the picker callback, so the date text has one format
        // whether it was set by default or picked.
        mTvDate.setText(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE).format(System.currentTimeMillis()));
    }

    private void initReceiver() {

        mBill.setReceiverName(mEditReceiverName.getText().toString().trim());
        mBill.setReceiverPhone(mEditReceiverPhone.getText().toString().trim());
        mBill.setReceivePosition(mEditReceivePosition.getText().toString().trim());
        mBill.setTaskDetail(mEditTaskDetail.getText().toString().trim());
        // timeFrom holds the date text plus the start slot, joined by a space, while timeEnd holds
        // only the end slot text, so the end time carries no date.
        mBill.setTimeFrom(mTvDate.getText().toString().trim() + " " + mSpiTimeFrom.getSelectedItem().toString().trim());
        mBill.setTimeEnd(mSpiTimeEnd.getSelectedItem().toString().trim());
        mBill.setExpressName(mEditExpressName.getText().toString().trim());
        mBill.setPrice(mEditMoney.getText().toString().trim());

    }

    private void publish() {

        // Saved before the upload starts, so the receiver details are remembered for the next form
        // even if publishing then fails.
        mPreferences.edit().putString("name", mBill.getReceiverName()).apply();
        mPreferences.edit().putString("phone", mBill.getReceiverPhone()).apply();
        mPreferences.edit().putString("location", mBill.getReceivePosition()).apply();

        App.showDialog(getActivity(), R.string.publishing);

        // Field names here are the column names of the "Task" class on the backend; the price is
        // stored as the text the user typed.
        final AVObject task = new AVObject("Task");
        task.put("publisher_stu_num", User.getInstance().getStuNumber());
        task.put("receiver_name", mBill.getReceiverName());
        task.put("receiver_phone", mBill.getReceiverPhone());
        task.put("receive_position", mBill.getReceivePosition());
        task.put("task_detail", mBill.getTaskDetail());
        task.put("time_from", mBill.getTimeFrom());
        task.put("time_end", mBill.getTimeEnd());
        task.put("express_name", mBill.getExpressName());
        // Every new task starts with completion status "period_1".
        task.put("completion_status", "period_1");
        task.put("price", mBill.getPrice());
        // The code is drawn from 0 to 9999 and stored without zero padding, so 42 is stored as
        // "42", not "0042".
        task.put("deal_code", new SecureRandom().nextInt(10000) + "");

        task.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

                if (e == null) {

                    AVUser avUser = AVUser.getCurrentUser();

                    // Subtracts with BigDecimal and stores the result as a double. For example, a
                    // balance of 10.0 and a price of "3.5" store 6.5.
                    avUser.put("account_balance", new BigDecimal(User.getInstance().getAccountBalance()).subtract(new BigDecimal(mBill.getPrice())).doubleValue());

                    avUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {

                            if (e == null) {

                                // The success step goes through mHandler, which runs handleMessage
                                // on the looper the Handler was created on, not inside this
                                // callback.
                                Message message = new Message();
                                message.what = PUBLISH_SUCCESSFULLY;
                                mHandler.sendMessage(message);

                            } else {

                                // Logs the message and the error code joined by "===", then rolls
                                // back the task that was already saved above.
                                Log.e("TaskDetailUserSaveError", e.getMessage() + "===" + e.getCode());
                                // Not paid for, so not published either
                                task.deleteInBackground();
                                App.dismissDialog();
                                App.toast(R.string.please_check_your_network);

                            }
                        }
                    });

                } else {
                    // The task save failed, so no balance change was attempted and nothing needs
                    // to be rolled back.
                    Log.e("publish", e.getMessage() + "===" + e.getCode());
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                }

            }
        });
    }

    /**
     * Both buttons have empty handlers, so either one just closes the dialog without any further
     * action.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.hint)
                .setMessage(R.string.your_balance_is_less)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Receives only PUBLISH_SUCCESSFULLY; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PUBLISH_SUCCESSFULLY:
                    App.dismissDialog();
                    // The cached balance is lowered only after both server saves succeeded, which
                    // keeps it equal to the value written at the account_balance step.
                    User.getInstance().setAccountBalance(new BigDecimal(User.getInstance().getAccountBalance()).subtract(new BigDecimal(mBill.getPrice())).doubleValue());
                    // The null check guards the case where the fragment is no longer attached when
                    // the message arrives.
                    if (getActivity() != null) getActivity().finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any queued success message so handleMessage does not run after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);

    }
}
