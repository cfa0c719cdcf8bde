/*
 * Shows the user's bills with status period_3 in a pull-to-refresh list, loaded through
 * GetBillsUtils under key 13. Each load calls clearBillsList and then getBills with mHandler. On a
 * success code the handler reads the list back, gives it to the adapter and shows or hides the
 * empty-state button. Loads start in onResume, on a swipe and from the empty-state button, and
 * each handled result stops the spinner and dismisses App's dialog. Tapping a row opens
 * TaskDetailActivity with that Bill, and the publish button opens PublishActivity.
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
import android.widget.TextView;

import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.PublishActivity;
import com.zenmerel.handy.activity.TaskDetailActivity;
import com.zenmerel.handy.adapter.MyBillAdapter;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.GetBillsUtils;

import java.util.ArrayList;
import java.util.List;

public class MyBillFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Key passed to every GetBillsUtils call in this class, both when requesting bills and when
     * reading the loaded bills back.
     */
    private static final int MY_BILL_FRAGMENT = 13;
    private static final String STATUS_THREE = "period_3";

    /**
     * Static, so it outlives one fragment instance and a new instance starts out showing the last
     * loaded bills. Row clicks index into it, so it must stay the same list last given to the
     * adapter.
     */
    private static List<Bill> mBillsList = new ArrayList<>();
    private View mRootView = null;
    private MyBillAdapter mAdapter;

    private SwipeRefreshLayout mSrlMyBill;
    private ListView mLvMyBill;
    private Button mBtnNoMyBill;

    private static final int LOAD_SUCCESSFULLY = 100;
    private static final int LOAD_FAILED = 101;

    /**
     * Created with the fragment, so load results are handled on that thread's Looper. Only codes
     * 100 and 101 are handled; any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOAD_SUCCESSFULLY:
                    // Swaps in a new list reference instead of changing the old one, then hands
                    // that same list to the adapter so adapter positions and
                    // mBillsList.get(position) agree.
                    mBillsList = GetBillsUtils.getmBillsList(MY_BILL_FRAGMENT);
                    mAdapter.refreshData(mBillsList);
                    // An empty result shows the button. For example, zero bills makes it VISIBLE,
                    // and tapping it starts another load.
                    if (mBillsList.size() == 0) mBtnNoMyBill.setVisibility(View.VISIBLE);
                    else mBtnNoMyBill.setVisibility(View.GONE);
                    App.dismissDialog();
                    mSrlMyBill.setRefreshing(false);
                    break;

                case LOAD_FAILED:
                    App.dismissDialog();
                    App.toast(R.string.please_check_your_network);
                    mSrlMyBill.setRefreshing(false);
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and reused, so init and its listeners run once per fragment
        // instance even if onCreateView is called again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_my_bill, container, false);

            init();
        }

        return mRootView;
    }

    private void init() {
        TextView mTvSchool = (TextView) mRootView.findViewById(R.id.tv_school);
        Button mBtnPulish = (Button) mRootView.findViewById(R.id.btn_publish);
        mTvSchool.setText(User.getInstance().getSchool());
        mBtnNoMyBill = (Button) mRootView.findViewById(R.id.btn_no_data_my_bill);

        mBtnPulish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转至发布界面
                Intent intent = new Intent(getActivity(), PublishActivity.class);
                startActivity(intent);
            }
        });

        mSrlMyBill = (SwipeRefreshLayout) mRootView.findViewById(R.id.srl_my_bill);
        mLvMyBill = (ListView) mRootView.findViewById(R.id.lv_my_bill);

        // Built with the static list, which may already hold bills from an earlier instance before
        // the first load finishes.
        mAdapter = new MyBillAdapter(getActivity(), mBillsList);
        mLvMyBill.setAdapter(mAdapter);

        mLvMyBill.setDivider(null);
        // Stays hidden until a load reports an empty list.
        mBtnNoMyBill.setVisibility(View.GONE);

        mSrlMyBill.setOnRefreshListener(this);
        mSrlMyBill.setColorSchemeResources(R.color.green);

        /**
         * ListView的点击事件
         */
        mLvMyBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
                Bundle bundle = new Bundle();
                // position comes from the adapter and is valid only while mBillsList is the list
                // the adapter was last given.
                bundle.putSerializable("bill", mBillsList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mBtnNoMyBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.showDialog(getActivity(), R.string.getting);
                GetBillsUtils.clearBillsList(MY_BILL_FRAGMENT);
                GetBillsUtils.getBills(MY_BILL_FRAGMENT, mHandler,
                        true, false, false, STATUS_THREE, false, "1");
            }
        });
    }

    /*
    *SwipeRefreshLayout的OnRefresh方法
     */
    @Override
    public void onRefresh() {
        mSrlMyBill.setRefreshing(true);
        App.showDialog(getActivity(), R.string.getting);
        GetBillsUtils.clearBillsList(MY_BILL_FRAGMENT);
        GetBillsUtils.getBills(MY_BILL_FRAGMENT, mHandler,
                true, false, false, STATUS_THREE, false, "1");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the views exist here. Coming back from
        // PublishActivity or TaskDetailActivity reloads the list through this path.
        mSrlMyBill.setRefreshing(true);
        GetBillsUtils.clearBillsList(MY_BILL_FRAGMENT);
        GetBillsUtils.getBills(MY_BILL_FRAGMENT, mHandler,
                true, false, false, STATUS_THREE, false, "1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending load results so handleMessage does not touch the views after the fragment
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
