/*
 * Shows bills with status period_2 in a pull-to-refresh list, loaded through GetBillsUtils under
 * key 11. The adapter, list, refresh layout, empty-state button and handler are all static.
 * Because of that, notifyDataChanged can reload without an instance, and results go to whatever
 * views the most recent init stored. The first load starts inside init; later loads come from a
 * swipe, the empty-state button or notifyDataChanged. Each handled result updates the adapter,
 * shows or hides the button and stops the spinner.
 */
package com.zenmerel.handy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.TaskDetailActivity;
import com.zenmerel.handy.adapter.MyRobBillAdapter;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.utils.GetBillsUtils;

import java.util.ArrayList;
import java.util.List;

public class MyRobBillFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final int MY_ROB_FRAGMENT = 11;
    private static final String STATUS_TWO = "period_2";

    private View mRootView = null;
    /**
     * Static and reassigned by each init, so the adapter of the most recently initialised instance
     * receives every result.
     */
    private static MyRobBillAdapter mAdapter;
    private static List<Bill> mBillsList = new ArrayList<>();

    private static SwipeRefreshLayout mSrlMyRobBill;
    private ListView mLvMyRobBill;
    private static Button mBtnNoData;

    private static final int LOAD_SUCCESSFULLY = 100;
    private static final int LOAD_FAILED = 101;

    /**
     * A single static Handler serves every instance. It is bound to the Looper of the thread that
     * initialises the class, and it writes only to the static fields.
     */
    private static Handler mMyRobBillHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOAD_SUCCESSFULLY:
                    // Reads the bills stored under key 11 and replaces the list reference that row
                    // clicks index into.
                    mBillsList = GetBillsUtils.getmBillsList(MY_ROB_FRAGMENT);
                    mAdapter.refreshData(mBillsList);
                    // Zero bills makes the reload button visible; any other count hides it.
                    if (mBillsList.size() == 0) mBtnNoData.setVisibility(View.VISIBLE);
                    else mBtnNoData.setVisibility(View.GONE);
                    App.dismissDialog();
                    mSrlMyRobBill.setRefreshing(false);
                    break;

                case LOAD_FAILED:
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                    mSrlMyRobBill.setRefreshing(false);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_rob_bill, container, false);

            init();
        }

        return mRootView;
    }

    private void init() {
        mSrlMyRobBill = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_my_rob_bill);
        mLvMyRobBill = (ListView) mRootView.findViewById(R.id.lv_my_rob_bill);
        mBtnNoData = (Button) mRootView.findViewById(R.id.btn_no_data_my_rob_bill);

        // Built with the static list, so it may show an earlier instance's bills until the first
        // load returns.
        mAdapter = new MyRobBillAdapter(getActivity(), mBillsList);
        mLvMyRobBill.setAdapter(mAdapter);

        mLvMyRobBill.setDivider(null);      //去掉listView之间的分割线

        mSrlMyRobBill.setOnRefreshListener(this);
        mSrlMyRobBill.setColorSchemeResources(R.color.green);
        mBtnNoData.setVisibility(View.GONE);

        // The first load runs here rather than in onResume, so it happens once per fragment
        // instance. Later loads need a swipe, the button or notifyDataChanged.
        mSrlMyRobBill.setRefreshing(true);
        GetBillsUtils.clearBillsList(MY_ROB_FRAGMENT);
        GetBillsUtils.getBills(MY_ROB_FRAGMENT, mMyRobBillHandler, false, true, false,
                STATUS_TWO, false,"1");

        mLvMyRobBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                // Valid only while mBillsList is the list most recently given to the adapter.
                bundle.putSerializable("bill", mBillsList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mBtnNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows App's dialog before loading; the handler dismisses it on either result
                // code.
                App.showDialog(getActivity(), R.string.getting);
                GetBillsUtils.clearBillsList(MY_ROB_FRAGMENT);
                GetBillsUtils.getBills(MY_ROB_FRAGMENT, mMyRobBillHandler,
                        false, true, false, STATUS_TWO,false,"1");
            }
        });
    }

    @Override
    public void onRefresh() {
        mSrlMyRobBill.setRefreshing(true);
        App.showDialog(getActivity(), R.string.getting);
        GetBillsUtils.clearBillsList(MY_ROB_FRAGMENT);
        GetBillsUtils.getBills(MY_ROB_FRAGMENT, mMyRobBillHandler,
                false, true, false, STATUS_TWO,false,"1");
    }

    /**
     * Reloads with no dialog and no spinner. It needs init to have run at least once, because the
     * handler writes to the static adapter and views.
     */
    public static void notifyDataChanged() {
        GetBillsUtils.clearBillsList(MY_ROB_FRAGMENT);
        GetBillsUtils.getBills(MY_ROB_FRAGMENT, mMyRobBillHandler,
                false, true, false, STATUS_TWO,false,"1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Because the handler is static, this clears pending results for every instance, not only
        // this one.
        mMyRobBillHandler.removeCallbacksAndMessages(null);
    }
}
