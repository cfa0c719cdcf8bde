/*
 * Lists the user's bills with status "period_3" in a pull-to-refresh ListView. Each load, from
 * onResume, a swipe or the empty-state button, clears the GetBillsUtils list stored under
 * HISTORY_TASK_FRAGMENT and starts getBills with mHandler. On LOAD_SUCCESSFULLY the handler reads
 * that list back, hands it to the adapter and shows the empty-state button only when it is empty.
 * Tapping a row opens TaskDetailActivity with that bill.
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

public class HistoryTaskFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Key for this screen's list inside GetBillsUtils; the clear, load and read calls must all use
     * the same value.
     */
    private static final int HISTORY_TASK_FRAGMENT = 12;

    private View mRootView = null;

    private SwipeRefreshLayout mSrlHistoryTask;
    private ListView mLvHistoryTask;
    private Button mBtnNoHistory;

    /**
     * Static, so it is shared by every instance of this fragment and outlives them. init sets it
     * to an empty list and each successful load replaces it, and row clicks index into it.
     */
    private static List<Bill> mBillsList;

    private MyRobBillAdapter mAdapter;

    private static final String STATUS_THREE = "period_3";

    private static final int LOAD_SUCCESSFULLY = 100;
    private static final int LOAD_FAILED = 101;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_SUCCESSFULLY:
                    mBillsList = GetBillsUtils.getmBillsList(HISTORY_TASK_FRAGMENT);
                    // The adapter gets the same list object the click listener reads, so row
                    // positions map to the right Bill.
                    mAdapter.refreshData(mBillsList);
                    // An empty result shows the no-history button, which also acts as a retry.
                    if (mBillsList.size() != 0)
                        mBtnNoHistory.setVisibility(View.GONE);
                    else
                        mBtnNoHistory.setVisibility(View.VISIBLE);
                    App.dismissDialog();
                    mSrlHistoryTask.setRefreshing(false);
                    break;

                // A failed load leaves the current list and adapter untouched and only clears the
                // dialog and spinner.
                case LOAD_FAILED:
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                    mSrlHistoryTask.setRefreshing(false);
                    break;

                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_history_task, container, false);
            init();
        }
        return mRootView;
    }

    private void init() {
        // Starts with an empty list so the adapter has a non-null source before the first load
        // returns.
        mBillsList = new ArrayList<>();

        mSrlHistoryTask = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_history_task);
        mLvHistoryTask = (ListView) mRootView.findViewById(R.id.lv_history_task);
        mBtnNoHistory = (Button) mRootView.findViewById(R.id.btn_no_data_history);

        mAdapter = new MyRobBillAdapter(getActivity(), mBillsList);
        mLvHistoryTask.setAdapter(mAdapter);
        mLvHistoryTask.setDivider(null);
        mSrlHistoryTask.setOnRefreshListener(this);
        mSrlHistoryTask.setColorSchemeResources(R.color.green);

        // Hidden until a load comes back empty.
        mBtnNoHistory.setVisibility(View.GONE);

        mLvHistoryTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires Bill to be Serializable. The position matches
                // mBillsList because the handler gives the adapter that same list.
                bundle.putSerializable("bill", mBillsList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Runs the same query as a pull-down refresh, behind a blocking dialog.
        mBtnNoHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.showDialog(getActivity(), R.string.getting);
                GetBillsUtils.clearBillsList(HISTORY_TASK_FRAGMENT);
                GetBillsUtils.getBills(HISTORY_TASK_FRAGMENT, mHandler, false, true
                        , true, STATUS_THREE, false, "1");
            }
        });

        mRootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        mSrlHistoryTask.setRefreshing(true);
        App.showDialog(getActivity(), R.string.getting);
        GetBillsUtils.clearBillsList(HISTORY_TASK_FRAGMENT);
        GetBillsUtils.getBills(HISTORY_TASK_FRAGMENT, mHandler, false, true
                , true, STATUS_THREE, false, "1");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, including the return from TaskDetailActivity. Only the swipe
        // spinner shows here, not the dialog.
        mSrlHistoryTask.setRefreshing(true);
        GetBillsUtils.clearBillsList(HISTORY_TASK_FRAGMENT);
        GetBillsUtils.getBills(HISTORY_TASK_FRAGMENT, mHandler, false, true
                , true, STATUS_THREE, false, "1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除Handler中未处理的消息
        mHandler.removeCallbacksAndMessages(null);
    }
}
