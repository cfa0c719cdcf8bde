/*
 * Shows the bills that are still open (status "period_1") and that a courier can grab, fetched
 * through GetBillsUtils with the results handled on a static Handler. A load starts on first view
 * creation, on swipe refresh, on a tap of the no-data button and from notifyDataChanged. Each load
 * clears this fragment's list in GetBillsUtils and then fetches it, and the Handler copies the
 * result into the adapter. Tapping someone else's bill opens a full-screen popup for a courier or
 * an apply prompt for anyone else. The popup's button re-reads the task and saves it as taken only
 * if it is still open. Views, list, adapter and popup are static so the static Handler and
 * notifyDataChanged can reach them, and init must have run before any message arrives.
 */
package com.zenmerel.handy.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVSaveOption;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.ApplyCourierActivity;
import com.zenmerel.handy.adapter.RobBillCenterAdapter;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.GetBillsUtils;

import java.util.ArrayList;
import java.util.List;

public class RobBillCenterFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes handled by mHandler; checkStatus sends ROB_SUCCESSFUL and the Handler reacts
     * to the two load codes.
     */
    private static final int ROB_SUCCESSFUL = 3;
    private static final int LOAD_SUCCESSFULLY = 100;
    private static final int LOAD_FAILED = 101;
    /**
     * Status of a bill no one has taken yet; checkStatus moves a grabbed bill to "period_2".
     */
    private static final String STATUS_ONE = "period_1";
    /**
     * Keys passed to GetBillsUtils and TaskFragment.changeCurrentView; ROB_CENTER_FRAGMENT selects
     * this fragment's list and MY_ROB_FRAGMENT the courier's own grabbed bills.
     */
    private static final int ROB_CENTER_FRAGMENT = 10;
    private static final int MY_ROB_FRAGMENT = 11;

    private static SwipeRefreshLayout mSrlRobBillCenter;
    /**
     * Replaced by the list from GetBillsUtils on each successful load; item clicks index into it,
     * so it has to match what the adapter shows.
     */
    private static List<Bill> mBillsList = new ArrayList<>();
    private static RobBillCenterAdapter mAdapter;
    private static Button mBtnNoData;
    private static PopupWindow mPopupWindow;

    /**
     * Kept across view recreation so the layout is inflated and init runs only once per fragment
     * instance.
     */
    private View mRootView = null;
    private ListView mLvRobBillCenter;
    private SharedPreferences mPreferences;

    /**
     * Every UI update after a network call goes through here; it dismisses the progress dialog and
     * stops the refresh spinner on both success and failure.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case LOAD_SUCCESSFULLY:
                    // Takes the list filled under this fragment's key and shows it; an empty
                    // result makes the no-data button visible so the user can retry.
                    mBillsList = GetBillsUtils.getmBillsList(ROB_CENTER_FRAGMENT);
                    mAdapter.refreshData(mBillsList);

                    if (mBillsList.size() == 0) {
                        mBtnNoData.setVisibility(View.VISIBLE);
                    } else {
                        mBtnNoData.setVisibility(View.GONE);
                    }

                    App.dismissDialog();
                    mSrlRobBillCenter.setRefreshing(false);
                    break;

                case LOAD_FAILED:
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                    mSrlRobBillCenter.setRefreshing(false);
                    break;

                case ROB_SUCCESSFUL:
                    mPopupWindow.dismiss();
                    Toast.makeText(App.getContext(), R.string.rob_successfully, Toast.LENGTH_LONG).show();
                    // Switches to the courier's own list, reloads this list so the grabbed bill
                    // drops out, and asks MyRobBillFragment to reload too.
                    TaskFragment.changeCurrentView(MY_ROB_FRAGMENT);

                    GetBillsUtils.clearBillsList(ROB_CENTER_FRAGMENT);
                    GetBillsUtils.getBills(ROB_CENTER_FRAGMENT, mHandler, false, false, false, STATUS_ONE, false, "1");

                    MyRobBillFragment.notifyDataChanged();

                    break;

                default:
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A null root means the inflated view gets no layout params from the container.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_rob_bill_center, null);
            init();
        }

        return mRootView;
    }

    /**
     * Binds the views, attaches the adapter to the shared list, then shows the spinner and dialog
     * before starting the first load.
     */
    private void init() {

        mSrlRobBillCenter = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_rob_bill_center);
        mLvRobBillCenter = (ListView) mRootView.findViewById(R.id.lv_rob_bill_center);
        mBtnNoData = (Button) mRootView.findViewById(R.id.btn_no_data_rob_bill_center);

        mAdapter = new RobBillCenterAdapter(getActivity(), mBillsList);

        // Private file keyed by student number and read by applyCourier to tell whether an
        // application is already pending.
        mPreferences = App.getContext().getSharedPreferences("apply_courier", Context.MODE_PRIVATE);
        mLvRobBillCenter.setAdapter(mAdapter);
        mLvRobBillCenter.setDivider(null);
        mBtnNoData.setVisibility(View.GONE);

        mSrlRobBillCenter.setOnRefreshListener(this);
        mSrlRobBillCenter.setColorSchemeResources(R.color.green);
        mSrlRobBillCenter.setRefreshing(true);

        App.showDialog(getActivity(), R.string.getting);
        // Every load site uses the same clear-then-fetch pair with identical arguments.
        GetBillsUtils.clearBillsList(ROB_CENTER_FRAGMENT);
        GetBillsUtils.getBills(ROB_CENTER_FRAGMENT, mHandler, false, false, false, STATUS_ONE, false, "1");

        mLvRobBillCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes mBillsList, which stays valid while the adapter holds the
                // same list.
                Bill bill = mBillsList.get(position);

                // Users can't grab their own bills; couriers get the detail popup and non-couriers
                // get the apply prompt.
                if (!bill.getPublisherStuNum().equals(User.getInstance().getStuNumber())) { // 如果不是自己发布的单子

                    if (User.getInstance().isCourier()) {
                        showPpw(mBillsList.get(position));
                    } else {
                        applyCourier();
                    }
                } else {
                    App.toast(R.string.this_is_your_bill);
                }

            }
        });

        mBtnNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                App.showDialog(getActivity(), R.string.getting);
                GetBillsUtils.clearBillsList(ROB_CENTER_FRAGMENT);
                GetBillsUtils.getBills(ROB_CENTER_FRAGMENT, mHandler, false, false, false, STATUS_ONE, false, "1");
            }
        });
    }

    /**
     * A missing preference returns "", which counts as not applied and so offers
     * ApplyCourierActivity; only the value "have_apply" shows the pending-application notice
     * instead.
     */
    private void applyCourier() {

        if (!mPreferences.getString(User.getInstance().getStuNumber(), "").equals("have_apply")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.hint)
                    .setMessage(R.string.have_not_be_courier)
                    .setPositiveButton(R.string.apply_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(getActivity(), ApplyCourierActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Left empty, because AlertDialog buttons dismiss the dialog on their own.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

        } else {

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.hint)
                    .setMessage(R.string.your_apply_is_handling)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Called by the swipe gesture; it does the same clear-then-fetch as the first load.
     */
    @Override
    public void onRefresh() {

        mSrlRobBillCenter.setRefreshing(true);
        App.showDialog(getActivity(), R.string.getting);
        GetBillsUtils.clearBillsList(ROB_CENTER_FRAGMENT);
        GetBillsUtils.getBills(ROB_CENTER_FRAGMENT, mHandler, false, false, false, STATUS_ONE, false, "1");
    }

    /**
     * Fills a full-screen popup with the bill's details; its button hands the same bill to
     * checkStatus.
     */
    private void showPpw(final Bill bill) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ppw_task_detail, null);

        SimpleDraweeView mSdvPublisherImagePpw = (SimpleDraweeView) view.findViewById(R.id.sdv_publisher_image_ppw);
        TextView mTvTaskDetailPpw = (TextView) view.findViewById(R.id.tv_task_detail_ppw);
        TextView mTvExpressName = (TextView) view.findViewById(R.id.tv_express_name_ppw);
        TextView mTvTimeFromPpw = (TextView) view.findViewById(R.id.tv_time_from_ppw);
        TextView mTvTimeToPpw = (TextView) view.findViewById(R.id.tv_time_to_ppw);
        TextView mTvTaskPricePpw = (TextView) view.findViewById(R.id.tv_task_price_ppw);
        TextView mTvReceivePositionPpw = (TextView) view.findViewById(R.id.tv_receive_position_ppw);
        Button mBtnRobBillNowPpw = (Button) view.findViewById(R.id.btn_rob_bill_now_ppw);

        // A publisher without a portrait (or one not looked up yet) shows none.
        mSdvPublisherImagePpw.setImageURI(bill.getPortraitUrl() == null ? null : Uri.parse(bill.getPortraitUrl()));
        mTvTaskDetailPpw.setText(bill.getTaskDetail());
        mTvExpressName.setText(bill.getExpressName());
        // Keeps the part after the first match of the localized month string, so if that string
        // were "M", "12M05 10:00" would show "05 10:00". Split treats it as a regex, and the text
        // must contain it or index 1 is out of range.
        mTvTimeFromPpw.setText(bill.getTimeFrom().split(App.getContext().getString(R.string.month))[1]);
        mTvTimeToPpw.setText(bill.getTimeEnd());
        mTvTaskPricePpw.setText(bill.getPrice());
        mTvReceivePositionPpw.setText(bill.getReceivePosition());

        // Lets a long task description scroll inside its TextView.
        mTvTaskDetailPpw.setMovementMethod(ScrollingMovementMethod.getInstance());

        mBtnRobBillNowPpw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkStatus(bill);
            }
        });

        view.setFocusable(true);

        // Focusable, so the popup takes key and touch input; the 0xBB alpha (about 73%) dims the
        // screen behind the details.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xBB000000));
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.activity_more, null);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The bill in the list may be stale, so this re-reads the Task by objectId before trying to
     * take it.
     */
    private void checkStatus(final Bill bill) {

        AVQuery<AVObject> avQuery = new AVQuery<>("Task");
        avQuery.getInBackground(bill.getObjectId(), new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {

                if (e == null) {

                    // If another courier already changed the status, the else branch closes the
                    // popup and reports the bill as taken.
                    if (avObject.get("completion_status").equals(STATUS_ONE)) {

                        // Marks the task as taken by the current student.
                        avObject.put("completion_status", "period_2");
                        avObject.put("pick_one_stu_num", User.getInstance().getStuNumber());
                        // Saved only while the bill is still open, so of two couriers only one gets it
                        AVSaveOption option = new AVSaveOption();
                        option.query(new AVQuery<>("Task").whereEqualTo("completion_status", STATUS_ONE));
                        // If the conditional query no longer matches, because someone took the
                        // bill between the read and the save, the SDK fails with UPDATE_MISMATCH.
                        avObject.saveInBackground(option, new SaveCallback() {
                            @Override
                            public void done(AVException e) {

                                if (e == null) {
                                    // Success goes through the Handler, which closes the popup,
                                    // switches tabs and reloads both lists.
                                    Message message = new Message();
                                    message.what = ROB_SUCCESSFUL;
                                    mHandler.sendMessage(message);
                                } else if (e.getCode() == AVException.UPDATE_MISMATCH) {
                                    mPopupWindow.dismiss();
                                    App.toast(R.string.has_robbed);
                                } else {
                                    Log.e("RobBillCenterSave", e.getMessage() + "===" + e.getCode());
                                    App.toast(R.string.please_check_your_network);
                                }
                            }
                        });

                    } else {

                        mPopupWindow.dismiss();
                        App.toast(R.string.has_robbed);
                    }
                } else {
                    Log.e("RobBillCenterGet", e.getMessage() + "===" + e.getCode());
                    App.toast(R.string.please_check_your_network);
                }

            }
        });
    }

    /**
     * Static so other fragments can make this list reload; it posts its results to the shared
     * static Handler.
     */
    public static void notifyDataChanged() {
        GetBillsUtils.clearBillsList(ROB_CENTER_FRAGMENT);
        GetBillsUtils.getBills(ROB_CENTER_FRAGMENT, mHandler, false, false, false, STATUS_ONE, false, "1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none touch the views after destroy; the Handler is static, so
        // this clears them for any instance.
        mHandler.removeCallbacksAndMessages(null);
    }
}
