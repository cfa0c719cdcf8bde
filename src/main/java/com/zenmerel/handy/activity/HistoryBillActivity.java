/*
 * Shows past bills in a list and opens a detail screen for a tapped row. The adapter reads from
 * the shared HistoryBillsList singleton. Every onResume asks HistoryBillStrategy to load bills,
 * and the result arrives as a message to mHandler. The handler refreshes the adapter from the
 * singleton or shows a network error. Queued messages are dropped in onDestroy.
 */
package com.zenmerel.handy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenmerel.handy.R;
import com.zenmerel.handy.adapter.HistoryBillAdapter;
import com.zenmerel.handy.dao.BillStrategy;
import com.zenmerel.handy.data.HistoryBillsList;
import com.zenmerel.handy.impl.HistoryBillStrategy;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.StringUtils;

public class HistoryBillActivity extends AppCompatActivity {

    @Bind(R.id.history_bill_rv_bill)
    RecyclerView mHistoryBillRvBill;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    private HistoryBillAdapter mAdapter;

    /**
     * Messages are told apart by what: the success code refreshes the list from the singleton, the
     * failure code shows a snackbar, and other codes are ignored. The Handler is built with the
     * activity on the main thread, so handleMessage runs there and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 获取账单成功
                case StringUtils.LOAD_BILL_SUCCESSFULLY_HISTORY_BILL:
                    mAdapter.refresh(HistoryBillsList.getInstance());
                    break;
                // 访问网络失败
                case StringUtils.LOAD_BILL_FAILED_HISTORY_BILL:
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private BillStrategy mStrategy;

    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        setContentView(R.layout.activity_history_bill);

        ActivityController.addActivity(this);

        ButterKnife.bind(this);

        initToolbar();
        // initList must run after bind, because it configures the bound RecyclerView.
        initList();

        // Created after the views are ready. It is first used in onResume, which runs after
        // onCreate.
        mStrategy = new HistoryBillStrategy();
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.nav_history_bill));

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initList() {
        mAdapter = new HistoryBillAdapter(this, HistoryBillsList.getInstance());
        mHistoryBillRvBill.setAdapter(mAdapter);

        mHistoryBillRvBill.setLayoutManager(new LinearLayoutManager(this));
        mHistoryBillRvBill.setItemAnimator(new DefaultItemAnimator());

        mAdapter.setOnItemClickListener(new HistoryBillAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(HistoryBillActivity.this, BillDetailActivity.class);
                // Only the row index is sent, as the extra "position". No bill object is passed.
                intent.putExtra("position", position);
                startActivity(intent);
            }

            @Override
            public void onItemLongCick(View v, int position) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the bill list is reloaded each time.
        mStrategy.getBills(mHandler, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes every queued message and callback, so a result already posted is not handled
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);

        // Pairs with addActivity in onCreate.
        ActivityController.removeActivity(this);
    }
}
