/*
 * Lets the current user withdraw part of their account balance to an Alipay account, but only on
 * Thursdays between 08:00 and 17:59. init wires the views, refills the last used account from
 * private preferences and enables the confirm button by the clock. The click handler checks the
 * input and stores the account, then calls withdraw. withdraw chains two background saves: first a
 * Withdraw record, then a negative increment of the user's account_balance. If the second save
 * fails, the record is deleted again, and the local balance changes and the activity closes only
 * when both saves succeed.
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.object.User;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WithdrawFragment extends Fragment {

    /**
     * Default passed to getString, so a missing "account" key can be told apart from a stored
     * value.
     */
    private static final String NO_DATA="no_data";
    /**
     * Short Thursday name that the "E" pattern gives under Locale.CHINESE; it is compared with the
     * weekday part of the formatted time.
     */
    private static final String THURSDAY="周四";

    private SharedPreferences mPreferences;
    private EditText mEditAlipayAccount;
    private EditText mEditWithdrawMoney;
    /**
     * Kept across onCreateView calls, so the layout is inflated and init runs once per fragment
     * instance.
     */
    private View mRootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the Thursday time window is checked only when the
        // fragment first builds its view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_withdraw, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {

        mPreferences= App.getContext().getSharedPreferences("alipay_account", Context.MODE_PRIVATE);
        mEditAlipayAccount = (EditText) mRootView.findViewById(R.id.edit_alipay_account);
        mEditWithdrawMoney = (EditText) mRootView.findViewById(R.id.edit_withdraw_money);

        // The field is filled only after an earlier confirmed withdrawal stored an account; focus
        // then moves to the amount.
        if(!mPreferences.getString("account",NO_DATA).equals(NO_DATA)){
            mEditAlipayAccount.setText(mPreferences.getString("account",NO_DATA));
            mEditWithdrawMoney.requestFocus();
        }

        Button button = (Button) mRootView.findViewById(R.id.btn_sure_to_withdraw);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (account, amount, amount against balance) and the first
                // failure shows a toast and stops; with a balance of 50.0, "60" is refused and
                // "30" passes.
                if (mEditAlipayAccount.getText().toString().trim().equals("")) {
                    App.toast(R.string.please_input_your_alipay_account);
                } else if (mEditWithdrawMoney.getText().toString().trim().equals("")) {
                    App.toast(R.string.please_input_withdraw_money);
                } else if (Double.valueOf(mEditWithdrawMoney.getText().toString().trim()) > User.getInstance().getAccountBalance()){
                    App.toast(R.string.withdraw_can_not_bigger);
                } else {
                    // The account is stored before the request, so it is filled in next time even
                    // if the withdrawal then fails.
                    mPreferences.edit().putString("account",mEditAlipayAccount.getText().toString().trim()).apply();
                        withdraw(mEditAlipayAccount.getText().toString().trim(),
                                mEditWithdrawMoney.getText().toString().trim());
                }
            }
        });

        // Withdrawal is only allowed on Thursdays between 8 and 18 o'clock
        Date date = new Date();
        // The hour (00–23) and the short weekday are joined by '=' and then split into [hour,
        // weekday]; on a Thursday at 17:30 this gives ["17", "周四"].
        SimpleDateFormat format=new SimpleDateFormat("HH=E", Locale.CHINESE);
        String dateString=format.format(date);
        String[] timeInfo=dateString.split("=");

        // Hours 8 to 17 pass, so 17:59 enables the button and 18:00 disables it.
        if(Integer.valueOf(timeInfo[0])>=8 && Integer.valueOf(timeInfo[0])<18 &&
                timeInfo[1].equals(THURSDAY)){
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.register_btn_sure_normal);
            mRootView.findViewById(R.id.tv_withdraw_time).setVisibility(View.GONE);
        }else{
            // This runs after setOnClickListener, which itself marks the view clickable; in the
            // reverse order the gray button would stay clickable.
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.withdraw_bg_btn_gray);
            button.setTextColor(App.getContext().getResources().getColor(R.color.white));
            mRootView.findViewById(R.id.tv_withdraw_time).setVisibility(View.VISIBLE);
        }

        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * how_much is stored in the record as text and is parsed to a double only for the balance
     * changes.
     */
    private void withdraw(final String account, final String how_much) {
        // Each of the three outcomes below dismisses this dialog.
        App.showDialog(getActivity(), R.string.waiting);
        final AVObject avObject = new AVObject("Withdraw");
        avObject.put("is_handler", false);
        avObject.put("name", User.getInstance().getName());
        avObject.put("phone", User.getInstance().getPhone());
        avObject.put("stu_num", User.getInstance().getStuNumber());
        avObject.put("how_much", how_much);
        avObject.put("alipay_account", account);
        // The balance is changed only after this record has been saved.
        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {

                    // 设置用户账户余额: the server subtracts from the balance it holds
                    AVUser avUser = AVUser.getCurrentUser();
                    // increment sends a relative change, so a how_much of "30" applies -30.0 to
                    // the balance the server holds.
                    avUser.increment("account_balance", -Double.valueOf(how_much));
                    avUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                App.dismissDialog();

                                App.toast(R.string.withdraw_successfully);
                                // The local cached balance follows the server only after both
                                // saves succeed; for example, 50.0 becomes 20.0.
                                User.getInstance().setAccountBalance(User.getInstance().getAccountBalance() -
                                        Double.valueOf(how_much));
                                // The callback may arrive after the fragment has been detached,
                                // when getActivity() returns null.
                                if (getActivity() != null) getActivity().finish();
                            } else {
                                Log.e("WithdrawUserSaveError", e.getMessage() + "===" + e.getCode());
                                // No deduction, so no withdrawal either
                                avObject.deleteInBackground();
                                App.dismissDialog();
                                App.toast(R.string.please_check_your_network);
                            }
                        }
                    });
                } else {
                    // No record was created and no balance was changed, so only the dialog and a
                    // toast need handling.
                    App.dismissDialog();
                    Log.e("WithdrawSaveError", e.getMessage() + "===" + e.getCode());
                    App.toast(R.string.please_check_your_network);
                }
            }
        });
    }
}
