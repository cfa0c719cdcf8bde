/*
 * Shows the details of one bill and offers the actions that fit its completion status: removing a
 * "period_1" bill, giving up or finishing a "period_2" bill taken by someone else, or nothing for
 * "period_3". Each action fetches the Task record by the bill's object id from the AVOS cloud,
 * then changes or deletes it, and finishing or refunding also saves the current AVUser's
 * account_balance. Successful finish and delete results are posted to mHandler, which updates the
 * local User singleton and closes the screen; give-up handles its result inline and switches
 * TaskFragment's pager to the rob center tab. onCreate must run before onCreateView, because init
 * reads mBill.
 */
package com.zenmerel.handy.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.HistoryTaskActivity;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.EditTextUtils;

import java.math.BigDecimal;

/**
 * 我的订单接单的或者发布的订单的详情页面
 */
public class TaskDetailFragment extends Fragment {

    /**
     * Cached so that a repeated onCreateView returns the same inflated view and init, with its
     * listeners, runs only once.
     */
    private View mRootView;

    /**
     * Read once in onCreate from the host intent; init, every action and mHandler read it, and
     * nothing here reassigns it.
     */
    private Bill mBill;

    /**
     * The deal-code popup from the latest showPpw call; mHandler dismisses it again on
     * FINISH_SUCCESSFULLY, which is only sent from inside that popup's flow.
     */
    private PopupWindow mPopupWindow;

    /**
     * Caps the deal-code input at 4 characters through EditTextUtils.setMaxLength.
     */
    private final static int MAX_INPUT_LENGTH = 4;

    /**
     * Codes for TaskFragment.changeCurrentView; they must equal that class's own constants, where
     * 10 selects page 0 and 11 selects page 1.
     */
    private static final int ROB_CENTER_FRAGMENT = 10;
    private static final int MY_ROB_FRAGMENT = 11;

    /**
     * message.what values that mHandler switches on to tell a finished bill from a deleted one.
     */
    private static final int FINISH_SUCCESSFULLY = 0;
    private static final int DELETE_SUCCESSFULLY = 1;

    /**
     * Values of the Task record's "completion_status" field, compared against Bill.getStatus() to
     * choose buttons and whether a deletion refunds the price.
     */
    private static final String STATUS_ONE = "period_1";
    private static final String STATUS_TWO = "period_2";
    private static final String STATUS_THREE = "period_3";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must put a Bill under "bill"; init calls methods on mBill without a
        // null check.
        mBill = (Bill) getActivity().getIntent().getSerializableExtra("bill");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_task_detail, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        // The views are kept in locals only; the listeners below capture what they need, and the
        // rest are filled once from mBill.
        SimpleDraweeView mSdvPublisherImageDet = (SimpleDraweeView) mRootView.findViewById(R.id.sdv_publisher_image_det);
        TextView mTvPublisherName = (TextView) mRootView.findViewById(R.id.tv_publisher_name_det);
        TextView mTvPublisherPhone = (TextView) mRootView.findViewById(R.id.tv_publisher_phone_det);
        TextView mTvReceiverName = (TextView) mRootView.findViewById(R.id.tv_receiver_name_det);
        TextView mTvReceiverPhone = (TextView) mRootView.findViewById(R.id.tv_receiver_phone_det);
        TextView mTvTaskDetail = (TextView) mRootView.findViewById(R.id.tv_task_detail_det);
        TextView mTvExpressName = (TextView) mRootView.findViewById(R.id.tv_express_name_det);
        TextView mTvTimeFrom = (TextView) mRootView.findViewById(R.id.tv_time_from_det);
        TextView mTvTimeTo = (TextView) mRootView.findViewById(R.id.tv_time_to_det);
        TextView mTvReceivePosition = (TextView) mRootView.findViewById(R.id.tv_receive_position_det);
        TextView mTvTaskPrice = (TextView) mRootView.findViewById(R.id.tv_task_price_det);
        Button mBtnTaskFinish = (Button) mRootView.findViewById(R.id.btn_task_finished_det);
        Button mBtnGiveUpBill = (Button) mRootView.findViewById(R.id.btn_give_up_bill);


        // A publisher without a portrait (or one not looked up yet) shows none.
        mSdvPublisherImageDet.setImageURI(mBill.getPortraitUrl() == null ? null : Uri.parse(mBill.getPortraitUrl()));
        mTvPublisherName.setText(mBill.getPublisherName());
        mTvPublisherPhone.setText(mBill.getPublisherPhone());
        mTvReceiverName.setText(mBill.getReceiverName());
        mTvReceiverPhone.setText(mBill.getReceiverPhone());
        mTvTaskDetail.setText(mBill.getTaskDetail());
        mTvExpressName.setText(mBill.getExpressName());
        // Shows only the text after the localized month string; for a separator S, "aSb" splits
        // into ["a", "b"] and "b" is shown, so getTimeFrom() must contain that string or index 1
        // is out of range.
        mTvTimeFrom.setText(mBill.getTimeFrom().split(App.getContext().getString(R.string.month))[1]);
        mTvTimeTo.setText(mBill.getTimeEnd());
        mTvReceivePosition.setText(mBill.getReceivePosition());
        mTvTaskPrice.setText(mBill.getPrice());

        //显示界面要隐藏的按钮（订单的三种状态）
        if (mBill.getStatus().equals(STATUS_THREE)) {
            mBtnGiveUpBill.setVisibility(View.GONE);
            mBtnTaskFinish.setVisibility(View.GONE);

        } else if (mBill.getStatus().equals(STATUS_TWO)) {
            //如果点进去的是自己发布的订单，隐藏“任务完成”按钮，显示联系发布者按钮且不可点
            if (!mBill.getPublisherStuNum().equals(User.getInstance().getStuNumber())) {
                // The taker gets both actions: give up through a confirmation dialog, finish
                // through the deal-code popup.
                mBtnTaskFinish.setText(R.string.task_finished);
                mBtnTaskFinish.setVisibility(View.VISIBLE);
                //弃单按钮
                mBtnGiveUpBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.sure_to_remove_bill)
                                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        giveUpBill();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                });

                //任务完成
                mBtnTaskFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPpw(mBill);
                    }
                });
            } else {
                // The publisher cannot finish their own bill; the give-up button is reused as a
                // label that does not react to taps.
                mBtnTaskFinish.setVisibility(View.GONE);
                mBtnGiveUpBill.setText(R.string.to_contact_publisher);
                mBtnGiveUpBill.setClickable(false);
            }
        } else if (mBill.getStatus().equals(STATUS_ONE)) {
            //没有加入抢单中心，弃单按钮隐藏，改为移除订单
            mBtnGiveUpBill.setVisibility(View.GONE);
            // The finish button is relabeled as remove and leads through showAlertDialog to
            // deleteBill.
            mBtnTaskFinish.setText(R.string.remove_bill);

            mBtnTaskFinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAlertDialog();
                }
            });
        }

        // The back button closes the host activity whatever the bill's status.
        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    //显示删除警告的对话框
    private void showAlertDialog() {
        // Only the positive button calls deleteBill; the negative listener is empty, so cancelling
        // just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.sure_to_remove_bill)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBill();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    //弃单
    private void giveUpBill() {
        // Shows a waiting dialog, fetches the Task, resets completion_status to "period_1" and
        // saves it; every failure path logs, toasts a network hint and dismisses the dialog so the
        // screen stays usable.
        App.showDialog(getActivity(), R.string.waiting);
        AVQuery<AVObject> avQuery = new AVQuery<>("Task");
        avQuery.getInBackground(mBill.getObjectId(), new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    // Only the fetched copy changes here; the cloud record changes when
                    // saveInBackground succeeds.
                    avObject.put("completion_status", STATUS_ONE);
                    avObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                App.toast(R.string.give_up_bill_successfully);
                                //切换到抢单中心并刷新数据
                                TaskFragment.changeCurrentView(ROB_CENTER_FRAGMENT);
                                RobBillCenterFragment.notifyDataChanged();
                                MyRobBillFragment.notifyDataChanged();

                                App.dismissDialog();
                                // The save callback can arrive after the fragment has left its
                                // activity, hence the null check.
                                if (getActivity() != null) getActivity().finish();
                            } else {
                                Log.e("TaskDetailGiveUpError",e.getMessage()+"==="+e.getCode());
                                App.toast(R.string.please_check_your_network);
                                App.dismissDialog();
                            }
                        }
                    });
                } else {
                    Log.e("TaskDetailGiveUpError",e.getMessage()+"==="+e.getCode());
                    App.toast(R.string.please_check_your_network);
                    App.dismissDialog();
                }
            }
        });
    }

    /*
    显示popupwindow，输入成交码
     */
    private void showPpw(final Bill bill) {
        // Inflates a fresh popup layout on every call and replaces mPopupWindow with a new window.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ppw_deal_code, null);
        EditText mEditDealCode = (EditText) view.findViewById(R.id.edit_deal_code);
        Button mBtnSureToFinish = (Button) view.findViewById(R.id.btn_sure_to_finish);
        Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);

        EditTextUtils.setMaxLength(mEditDealCode, MAX_INPUT_LENGTH);

        view.setFocusable(true);
        // The fourth argument makes the window focusable so the EditText can take keyboard input;
        // MATCH_PARENT in both directions fills the screen behind a transparent background.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.showAtLocation(LayoutInflater.from(getActivity()).inflate(R.layout.activity_more, null), Gravity.CENTER, 0, 0);

        //点击完成按钮，验证成交码是否正确，正确则更新订单状态和用户余额
        mBtnSureToFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input must match the bill's deal code exactly, including case; on a
                // mismatch the popup stays open and a toast explains it.
                String dealCode = mEditDealCode.getText().toString().trim();
                if (dealCode.equals(bill.getDealCode())) {
                    //退出弹窗，进度条进入
                    mPopupWindow.dismiss();
                    App.showDialog(getActivity(), R.string.waiting);


                    // Steps run in order: fetch the Task, mark it "period_3" and save, then credit
                    // the user and post FINISH_SUCCESSFULLY. The bill is saved before the money,
                    // so a failed user save leaves it finished and relies on saveEventually.
                    AVQuery<AVObject> avQuery = new AVQuery<>("Task");
                    avQuery.getInBackground(bill.getObjectId(), new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e == null) {
                                avObject.put("completion_status", STATUS_THREE);
                                avObject.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            //更新用户账户余额
                                            final AVUser avUser = AVUser.getCurrentUser();
                                            // Adds the price string to the local balance in
                                            // BigDecimal: with balance 10.5 and price "2.3" the
                                            // sum is 12.8, stored as a double. The price must
                                            // parse as a number or BigDecimal throws
                                            // NumberFormatException.
                                            avUser.put("account_balance", new BigDecimal(User.getInstance().getAccountBalance()).add(new BigDecimal(mBill.getPrice())).doubleValue());
                                            // The new count comes from the local User singleton
                                            // plus one, not from the server's value.
                                            avUser.put("finished_bill_num", User.getInstance().getFinishedBillNum() + 1);
                                            avUser.saveInBackground(new SaveCallback() {
                                                @Override
                                                public void done(AVException e) {
                                                    if (e == null) {
                                                        // Hands the UI work to mHandler instead of doing it
                                                        // inside the save callback.
                                                        Message message = new Message();
                                                        message.what = FINISH_SUCCESSFULLY;
                                                        mHandler.sendMessage(message);
                                                    } else {
                                                        Log.e("TaskDetailUserSaveError",e.getMessage()+"==="+e.getCode());
                                                        // The bill is already finished: the reward is saved once the network is back
                                                        avUser.saveEventually();
                                                        App.dismissDialog();
                                                        App.toast(R.string.please_check_your_network);
                                                    }
                                                }
                                            });

                                        } else {
                                            Log.e("TaskDetailSaveError",e.getMessage()+"==="+e.getCode());
                                            App.dismissDialog();
                                            App.toast(R.string.please_check_your_network);
                                        }
                                    }
                                });
                            } else {
                                Log.e("TaskDetailGetError",e.getMessage()+"==="+e.getCode());
                                App.dismissDialog();
                                App.toast(R.string.please_check_your_network);
                            }
                        }
                    });

                } else {
                    App.toast(R.string.deal_code_wrong);
                }
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    //Handler，更新界面
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FINISH_SUCCESSFULLY:
                    mPopupWindow.dismiss();

                    //完成订单后，在本地更新User标签数据
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.finish_before)
                            + mBill.getPrice() + App.getContext().getString(R.string.finish_after), Toast.LENGTH_SHORT).show();
                    // Mirrors the server update on the local User singleton, here with plain
                    // double addition of the parsed price.
                    User.getInstance().setAccountBalance(User.getInstance().getAccountBalance() + Double.valueOf(mBill.getPrice()));
                    User.getInstance().setFinishedBillNum(User.getInstance().getFinishedBillNum() + 1);
                    // The list reload runs before the activity check, so it happens even if the
                    // screen is already gone.
                    MyRobBillFragment.notifyDataChanged();
                    if (getActivity() == null) break; // the user has left the screen meanwhile
                    // Opens the history screen and closes this one, so back navigation does not
                    // return to the finished bill.
                    Intent intent = new Intent(getActivity(), HistoryTaskActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    break;

                case DELETE_SUCCESSFULLY:
                    // Only a "period_1" deletion refunded the price on the server, so only then is
                    // the local balance raised to match.
                    if (mBill.getStatus().equals(STATUS_ONE)) {
                        User.getInstance().setAccountBalance(User.getInstance().getAccountBalance() + Double.valueOf(mBill.getPrice()));
                    }
                    if (getActivity() != null) getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };

    //删除订单对应的操作（如果是状态一则需要退还账户余额）
    private void deleteBill() {
        // Fetches and deletes the Task; for "period_1" it also adds the price back to the user's
        // account_balance before posting DELETE_SUCCESSFULLY, while other statuses post at once.
        // This flow shows no waiting dialog, and failures only log and toast.
        AVQuery<AVObject> avQuery = new AVQuery<>("Task");
        avQuery.getInBackground(mBill.getObjectId(), new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    avObject.deleteInBackground(new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                //如果状态一需要退还余额并发送删除的消息；否则直接发送信息
                                if (mBill.getStatus().equals(STATUS_ONE)) {   //如果状态一要退还余额
                                    final AVUser avUser = AVUser.getCurrentUser();
                                    // Same BigDecimal sum as in the finish flow: current local
                                    // balance plus the bill's price.
                                    avUser.put("account_balance", new BigDecimal(User.getInstance().getAccountBalance()).add(new BigDecimal(mBill.getPrice())).doubleValue());
                                    avUser.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            if (e == null) {
                                                //删除订单成功
                                                Message message = new Message();
                                                message.what = DELETE_SUCCESSFULLY;
                                                mHandler.sendMessage(message);
                                            } else {
                                                Log.e("TaskDetailUserSaveError",e.getMessage()+"==="+e.getCode());
                                                // The bill is already deleted: the refund is saved once the network is back
                                                avUser.saveEventually();
                                                App.toast(R.string.please_check_your_network);
                                            }
                                        }
                                    });
                                } else {    //如果是其他两种状态
                                    Message message = new Message();
                                    message.what = DELETE_SUCCESSFULLY;
                                    mHandler.sendMessage(message);
                                }
                            } else {
                                Log.e("TaskDetailDeleteError",e.getMessage()+"==="+e.getCode());
                                App.toast(R.string.please_check_your_network);
                            }
                        }
                    });
                } else {
                    Log.e("TaskDetailGetError",e.getMessage()+"==="+e.getCode());
                    App.toast(R.string.please_check_your_network);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages so mHandler does not run its switch for a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }
}
