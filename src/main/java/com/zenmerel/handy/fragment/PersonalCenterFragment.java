/*
 * Shows the user's balance, finished bill count, name and head portrait, and opens the history,
 * profile, account settings, withdraw, feedback and about screens. A recharge runs as a chain.
 * showChoiceDialog sets mMoney, and recharge starts a BmobPay payment. A successful payment posts
 * PAY_SUCCESSFULLY to mHandler, which calls saveData to write the new balance to the current
 * AVUser. A successful save posts SAVE_SUCCESSFULLY, and the local User balance and its label are
 * then raised by the same mMoney. Displayed values come from the User singleton and are read again
 * in onResume.
 */
package com.zenmerel.handy.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bmob.pay.tool.BmobPay;
import com.bmob.pay.tool.PayListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.AboutUsActivity;
import com.zenmerel.handy.activity.AccountSettingActivity;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.FeedbackActivity;
import com.zenmerel.handy.activity.HistoryTaskActivity;
import com.zenmerel.handy.activity.PersonalInfoActivity;
import com.zenmerel.handy.activity.WithdrawActivity;
import com.zenmerel.handy.object.User;

public class PersonalCenterFragment extends Fragment {

    private View mRootView;
    private SimpleDraweeView mSdvHeadPortrait;
    private TextView mTvBalance;
    private TextView mTvFinishedBillNum;
    private TextView mTvUserName;

    /**
     * Message codes for the two steps of a recharge. SAVE_SUCCESSFULLY can only follow
     * PAY_SUCCESSFULLY, because the save starts from that handler case.
     */
    private static final int PAY_SUCCESSFULLY = 0;
    private static final int SAVE_SUCCESSFULLY = 1;

    /**
     * Starts at 2 to match item 0, which the choice dialog preselects. It is read when paying,
     * when saving and when adding locally, so all three use whatever value it holds at that
     * moment.
     */
    private int mMoney = 2;             //用户选择的充值金额

    /**
     * The payment and save callbacks post here, so the follow-up save and the label update run on
     * the thread the fragment was created on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PAY_SUCCESSFULLY:
                    App.toast(R.string.pay_successfully);

                    //保存用户账户余额数据
                    saveData();
                    break;

                case SAVE_SUCCESSFULLY:
                    App.dismissDialog();
                    // The local balance grows only after the server save succeeded and adds the
                    // same mMoney to the same base. For example, 30 plus 10 gives 40 on both
                    // sides.
                    User.getInstance().setAccountBalance(User.getInstance().getAccountBalance() + mMoney);
                    mTvBalance.setText("" + User.getInstance().getAccountBalance());
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and reused, so init and its listeners run once per fragment
        // instance.
        if (mRootView == null) {

            mRootView = inflater.inflate(R.layout.fragment_personal_center, container, false);

            init();
        }

        return mRootView;
    }

    private void init() {

        mSdvHeadPortrait = (SimpleDraweeView) mRootView.findViewById(R.id.sdv_head_portrait);
        LinearLayout mBtnHistoryBill = (LinearLayout) mRootView.findViewById(R.id.btn_history_bill);
        LinearLayout mBtnAccountSetting = (LinearLayout) mRootView.findViewById(R.id.btn_account_setting);
        mTvBalance = (TextView) mRootView.findViewById(R.id.tv_balance);
        mTvFinishedBillNum = (TextView) mRootView.findViewById(R.id.tv_finished_bill_num);
        mTvUserName = (TextView) mRootView.findViewById(R.id.tv_user_name);
        LinearLayout mBtnCharge = (LinearLayout) mRootView.findViewById(R.id.btn_recharge);
        LinearLayout mBtnWtihdraw = (LinearLayout) mRootView.findViewById(R.id.btn_withdarw);
        LinearLayout mBtnAdvice = (LinearLayout) mRootView.findViewById(R.id.btn_advice);
        LinearLayout mBtnAboutUs = (LinearLayout) mRootView.findViewById(R.id.btn_about_us);

        // The "" prefix turns the number into text; an int passed alone to setText would be read
        // as a resource id.
        mTvBalance.setText("" + User.getInstance().getAccountBalance());
        mTvFinishedBillNum.setText("" + User.getInstance().getFinishedBillNum());
        mTvUserName.setText(User.getInstance().getName());
        // Assumes a current AVUser that has a head_portrait file. A 200x200 thumbnail is set here,
        // and onResume, which follows, replaces it with the full file URL.
        mSdvHeadPortrait.setImageURI(Uri.parse(AVUser.getCurrentUser().getAVFile("head_portrait")
                .getThumbnailUrl(false, 200, 200)));

        /**
         * 历史订单按钮的点击事件
         */
        mBtnHistoryBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至历史订单界面
                Intent intent = new Intent(getActivity(), HistoryTaskActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 充值的点击事件
         */
        mBtnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showChoiceDialog();
            }
        });

        /**
         * 个人信息的点击事件
         */
        mSdvHeadPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 账户信息的点击事件
         */
        mBtnAccountSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 提现的点击事件
         */
        mBtnWtihdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 关于我们的点击事件
         */
        mBtnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });

        mBtnAdvice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示一个Dialog用来让用户选择充值金额
     */
    private void showChoiceDialog() {

        new AlertDialog.Builder(getActivity()).setTitle(R.string.please_choose_money)
                .setSingleChoiceItems(R.array.set_money, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the tapped item's index in R.array.set_money to an amount: 0 gives
                        // 2, 1 gives 10, 2 gives 20 and 3 gives 50. Any other index leaves mMoney
                        // unchanged. This runs only on a tap, so leaving the preselected item as
                        // is keeps mMoney at its current value.
                        switch (which) {
                            case 0:
                                mMoney = 2;
                                break;
                            case 1:
                                mMoney = 10;
                                break;
                            case 2:
                                mMoney = 20;
                                break;
                            case 3:
                                mMoney = 50;
                                break;
                        }
                    }
                }).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts a payment; cancel does nothing.
                recharge();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * 实现充值功能
     */
    private void recharge() {

        BmobPay bmobPay = new BmobPay(getActivity());
        // Pays mMoney and passes the app name string. Of the listener's callbacks, only succeed
        // continues the chain.
        bmobPay.pay(mMoney, getActivity().getString(R.string.real_app_name), new PayListener() {
            @Override
            public void unknow() {
                // An unknown result only shows a message, so nothing is saved and the balance
                // stays as it was.
                Toast.makeText(getActivity(),"支付结果未知,请稍后手动查询", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void succeed() {
                // Posts to mHandler rather than calling saveData here, so the save and its dialog
                // start on the handler's thread.
                Message message = new Message();
                message.what = PAY_SUCCESSFULLY;
                mHandler.sendMessage(message);
            }

            @Override
            public void orderId(String s) {

            }

            @Override
            public void fail(int i, String s) {
                // A failed payment, whatever its code, only shows a message and leaves the balance
                // untouched.
                Toast.makeText(getActivity(),"支付中断!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 保存用户账户余额数据
     */
    private void saveData() {

        App.showDialog(getActivity(), R.string.saving);

        AVUser avUser = AVUser.getCurrentUser();
        // The new total is computed from the local User value, not read from the server. For
        // example, a local 30 with mMoney 10 stores 40.
        avUser.put("account_balance", User.getInstance().getAccountBalance() + mMoney);
        avUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Only a successful save raises the local balance. On an error the dialog is
                // closed, a network message is shown and the local value stays as it was.
                if (e == null) {
                    Message message = new Message();
                    message.what = SAVE_SUCCESSFULLY;
                    mHandler.sendMessage(message);
                } else {
                    Log.e("PersonalCenterSaveError", e.getMessage() + "===" + e.getCode());
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the User singleton on every resume, so changes made while another screen was
        // open show on return.
        mTvBalance.setText("" + User.getInstance().getAccountBalance());
        mTvFinishedBillNum.setText("" + User.getInstance().getFinishedBillNum());
        mTvUserName.setText(User.getInstance().getName());
        // Uses the full file URL rather than init's thumbnail, so from the first resume on the
        // full image is shown.
        mSdvHeadPortrait.setImageURI(Uri.parse(AVUser.getCurrentUser().getAVFile("head_portrait").getUrl()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops queued PAY_SUCCESSFULLY or SAVE_SUCCESSFULLY messages, so handleMessage does not
        // run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
