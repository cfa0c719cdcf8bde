/*
 * Lets the signed-in user top up a wallet balance with one of four fixed amounts. Tapping a tile
 * calls setCurrentSelection, which highlights that tile and stores its index in currentSeleced.
 * charge() turns the index into 2, 5, 10 or 50, disables the confirm button and calls pay(). The
 * callbacks passed to BP.pay collect the order id and, on success, confirmBill queries that order.
 * A SUCCESS status leads to saveToUser, which writes the new balance to the current AVUser and
 * mirrors it in the User singleton. The button is re-enabled in each callback of pay().
 */
package com.zenmerel.handy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import c.b.BP;
import c.b.PListener;
import c.b.QListener;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.gc.materialdesign.views.ButtonRectangle;
import com.zenmerel.handy.R;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.DoubleCalculateUtils;
import com.zenmerel.handy.utils.StringUtils;
import com.zenmerel.handy.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends AppCompatActivity {

    private static final String TAG = "ChargePayError";

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.charge_tv_2)
    TextView mChargeTv2;
    @Bind(R.id.charge_rl_2)
    MyRelativeLayout mChargeRl2;
    @Bind(R.id.charge_tv_5)
    TextView mChargeTv5;
    @Bind(R.id.charge_rl_5)
    MyRelativeLayout mChargeRl5;
    @Bind(R.id.charge_tv_10)
    TextView mChargeTv10;
    @Bind(R.id.charge_rl_10)
    MyRelativeLayout mChargeRl10;
    @Bind(R.id.charge_tv_50)
    TextView mChargeTv50;
    @Bind(R.id.charge_rl_50)
    MyRelativeLayout mChargeRl50;
    @Bind(R.id.charge_btn_sure_to_charge)
    ButtonRectangle mChargeBtnSureToCharge;

    //当前选中项的下标（0~3）
    private int currentSeleced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        // Paired with removeActivity in onDestroy.
        ActivityController.addActivity(this);

        // Binding must follow setContentView, because the views are looked up in the layout it
        // inflates. It must also precede initToolbar and the selection calls, which use the bound
        // fields.
        ButterKnife.bind(this);

        initToolbar();

        // setCurrentSelection clears the tiles again itself. The 2 tile starts highlighted and
        // currentSeleced starts at 0.
        clearSelection();
        setCurrentSelection(StringUtils.CHAEGE_2);
    }

    private void initToolbar() {

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.nav_charge));

        setSupportActionBar(mToolbar);

        // The back arrow starts MainActivity with a new intent instead of calling finish().
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

    }

    @OnClick(R.id.charge_btn_sure_to_charge)
    public void charge() {

        //得到要充的钱数
        int moneyNum = 0;
        // Maps the index stored by setCurrentSelection to an amount. For example, tapping the 10
        // tile stores CHAEGE_10 - CHAEGE_2, which must equal 2 to give moneyNum 10. Any index
        // outside 0 to 3 leaves moneyNum at 0.
        if (currentSeleced == 0)
            moneyNum = 2;
        else if (currentSeleced == 1)
            moneyNum = 5;
        else if (currentSeleced == 2)
            moneyNum = 10;
        else if (currentSeleced == 3)
            moneyNum = 50;

        // A zero amount means no known tile is selected, so no payment starts and the button stays
        // enabled.
        if (moneyNum != 0) {
            //不能重复点击
            mChargeBtnSureToCharge.setEnabled(false);
            //唤出微信支付
            pay(moneyNum);
        } else {
            Snackbar.make(mToolbar, R.string.error_somnething, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * orderIdList is a final local so the anonymous listener can record the id delivered to
     * orderId(). Only its first entry is used later.
     */
    private void pay(final int moneyNum) {

        //存放订单号
        final List<String> orderIdList = new ArrayList<>();

        // pay参数说明
        // 1. activity
        // 2. 订单标题
        // 3. 订单内容
        // 4. 订单金额
        // 5. 是否使用微信支付
        // 6. 支付状态监听器
        BP.pay(this, "示例商户", "您正在充值示例服务", moneyNum, true, new PListener() {

            // 得到订单号
            @Override
            public void orderId(String orderId) {
                // Stored so succeed() can confirm the order. If no id was delivered, succeed()
                // skips confirmation and only re-enables the button.
                orderIdList.add(orderId);
            }

            // 支付成功
            @Override
            public void succeed() {
                //支付完成校验订单信息
                if (orderIdList.size() > 0) {
                    // Confirmation is asynchronous. The button is re-enabled on the next line
                    // without waiting for the query or the balance save.
                    confirmBill(orderIdList.get(0), moneyNum);
                }
                //可以重新点击
                mChargeBtnSureToCharge.setEnabled(true);
            }

            // 支付失败,原因可能是用户中断支付操作,也可能是网络原因
            @Override
            public void fail(int code, String reason) {
                // Code 6001 shows the error_pause_pay message, and every other code shows the
                // network error. In both cases the reason and code are logged under the tag
                // ChargePayError1.
                if (code == 6001)
                    Snackbar.make(mToolbar, R.string.error_pause_pay, Snackbar.LENGTH_SHORT).show();
                else
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();

                //输出详细的bmob错误码
                Log.e(TAG + "1", reason + "===" + code);
                //可以重新点击
                mChargeBtnSureToCharge.setEnabled(true);
            }

            // 支付结果未知
            @Override
            public void unknow() {
                // No order is confirmed on this path, so the balance does not change.
                Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                Log.e(TAG, "unknown erro ");
                //可以重新点击
                mChargeBtnSureToCharge.setEnabled(true);
            }
        });
    }

    private void confirmBill(String orderId, final int moneyNum) {
        // Queries the order by id. Only the returned status string decides whether the balance is
        // credited.
        BP.query(this, orderId, new QListener() {

            // 订单查询成功，根据返回的状态字符串判断支付状态
            @Override
            public void succeed(String status) {
                // Only SUCCESS credits the wallet, and NOTPAY tells the user payment was not
                // completed. Any other status gives no message and no balance change.
                if (status.equals("SUCCESS")) {
                    //支付成功，存到User表
                    saveToUser(moneyNum);
                } else if (status.equals("NOTPAY")) {
                    //用户还未完成支付
                    Snackbar.make(mToolbar, R.string.error_no_pay, Snackbar.LENGTH_SHORT).show();
                    //可以重新点击
                    mChargeBtnSureToCharge.setEnabled(true);
                }
            }

            // 查询失败
            @Override
            public void fail(int code, String reason) {
                Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                //输出详细的bmob错误码
                Log.e("ChargeQueryError", reason + "===" + code);
                //可以重新点击
                mChargeBtnSureToCharge.setEnabled(true);
            }
        });
    }

    private void saveToUser(final int moneyNum) {
        // The new balance is computed from the locally cached User singleton rather than re-read
        // from the server. It is therefore only as current as that singleton.
        AVUser avUser = AVUser.getCurrentUser();
        //钱包余额 + 用户此次充值的钱数
        avUser.put("account_balance", DoubleCalculateUtils.add(User.getInstance().getAccountBalance(), moneyNum));
        avUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // The singleton is updated only after the save succeeds, using the same
                // computation as the saved value, which keeps the cached and stored balances in
                // step. On failure, neither value changes locally. The button is re-enabled after
                // either outcome.
                if (e == null) {
                    //重新设置用户单例
                    User.getInstance().setAccountBalance(
                            DoubleCalculateUtils.add(User.getInstance().getAccountBalance(), moneyNum));
                    //告诉用户充值成功了
                    new AlertDialog.Builder(ChargeActivity.this)
                            .setTitle(R.string.title_remind)
                            .setMessage(R.string.message_charge_successfully)
                            .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the success dialog closes this screen.
                                    finish();
                                }
                            })
                            .show();
                } else {
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    Log.e("ChargeSaveError", e.getMessage() + "===" + e.getCode());
                }
                //可以重新点击
                mChargeBtnSureToCharge.setEnabled(true);
            }
        });
    }

    /**
     * Each tile handler passes its own StringUtils constant, and setCurrentSelection converts it
     * to the index that charge() reads.
     */
    @OnClick(R.id.charge_rl_2)
    public void onClickCharge2() {
        setCurrentSelection(StringUtils.CHAEGE_2);
    }

    @OnClick(R.id.charge_rl_5)
    public void onClickCharge5() {
        setCurrentSelection(StringUtils.CHAEGE_5);
    }

    @OnClick(R.id.charge_rl_10)
    public void onClickCharge10() {
        setCurrentSelection(StringUtils.CHAEGE_10);
    }

    @OnClick(R.id.charge_rl_50)
    public void onClickCharge50() {
        setCurrentSelection(StringUtils.CHAEGE_50);
    }

    /**
     * Resets all four tiles to the unselected frame and gray text, so setCurrentSelection can then
     * highlight exactly one.
     */
    private void clearSelection() {
        mChargeRl2.setBackground(getResources().getDrawable(R.drawable.frame_normal));
        mChargeRl5.setBackground(getResources().getDrawable(R.drawable.frame_normal));
        mChargeRl10.setBackground(getResources().getDrawable(R.drawable.frame_normal));
        mChargeRl50.setBackground(getResources().getDrawable(R.drawable.frame_normal));
        mChargeTv2.setTextColor(getResources().getColor(R.color.colorGray));
        mChargeTv5.setTextColor(getResources().getColor(R.color.colorGray));
        mChargeTv10.setTextColor(getResources().getColor(R.color.colorGray));
        mChargeTv50.setTextColor(getResources().getColor(R.color.colorGray));
    }

    /**
     * A target that matches no case leaves every tile gray, but currentSeleced is still set from
     * it. charge() then shows the error snackbar unless the offset happens to fall in 0 to 3.
     */
    private void setCurrentSelection(int target) {
        clearSelection();
        switch (target) {
            case StringUtils.CHAEGE_2:
                mChargeTv2.setTextColor(getResources().getColor(R.color.colorAccent));
                mChargeRl2.setBackground(getResources().getDrawable(R.drawable.frame_seleced));
                break;
            case StringUtils.CHAEGE_5:
                mChargeTv5.setTextColor(getResources().getColor(R.color.colorAccent));
                mChargeRl5.setBackground(getResources().getDrawable(R.drawable.frame_seleced));
                break;
            case StringUtils.CHAEGE_10:
                mChargeTv10.setTextColor(getResources().getColor(R.color.colorAccent));
                mChargeRl10.setBackground(getResources().getDrawable(R.drawable.frame_seleced));
                break;
            case StringUtils.CHAEGE_50:
                mChargeTv50.setTextColor(getResources().getColor(R.color.colorAccent));
                mChargeRl50.setBackground(getResources().getDrawable(R.drawable.frame_seleced));
                break;
        }
        // The offset from CHAEGE_2 gives the index that charge() maps to an amount. For CHAEGE_2
        // itself the offset is 0, which charge() turns into 2.
        currentSeleced = target - StringUtils.CHAEGE_2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with addActivity in onCreate.
        ActivityController.removeActivity(this);
    }
}
