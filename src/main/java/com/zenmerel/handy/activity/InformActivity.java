/*
 * Shows the notification list that NotificationLab holds and marks every entry read. Each resume
 * or pull-to-refresh starts a load through NotificationUtils, which reports to mHandler. A
 * successful load refreshes the adapter, marks the list read, fetches the user's helper object and
 * saves the list to its "notification" field in reversed order. The save reverses the shared list
 * in place, so either the handler's success case or the save callback on failure turns it back.
 */
package com.zenmerel.handy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.adapter.InformAdapter;
import com.zenmerel.handy.data.NotificationLab;
import com.zenmerel.handy.object.Notification;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.HandlerUtils;
import com.zenmerel.handy.utils.NotificationUtils;
import com.zenmerel.handy.utils.StringUtils;

import java.util.Collections;
import java.util.List;

import jp.wasabeef.recyclerview.animators.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

public class InformActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.inform_rv_inform)
    RecyclerView mInformRvInform;
    @Bind(R.id.inform_srl_inform)
    SwipeRefreshLayout mInformSrlInform;

    /**
     * The innermost adapter: initAdapter wraps it in animation adapters for display, while the
     * handler and the click listener work on it directly.
     */
    private InformAdapter mInformAdapter;
    /**
     * Message codes: LOAD_NOTIFICATION_* for the load, SET_ALL_NOTIFICATION_READ_* for the fetch
     * and save of the read state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // notification list loaded
                case StringUtils.LOAD_NOTIFICATION_SUCCESSFULLY:
                    mInformAdapter.refresh();
                    isRefreshing = false;
                    mInformSrlInform.setRefreshing(false);
                    // Marking read starts only after a successful load, so it works on the freshly
                    // loaded list.
                    setReadAndGetUserHelper();
                    break;
                // notification list failed to load
                case StringUtils.LOAD_NOTIFICATION_FAILED:
                    if (mToolbar != null) {
                        Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    }
                    isRefreshing = false;
                    mInformSrlInform.setRefreshing(false);
                    break;
                // read state saved
                case StringUtils.SET_ALL_NOTIFICATION_READ_SUCCESSFULLY:
                    // The saved copy was reversed in place in reverseListAndSave, and this turns
                    // the shared list back to its original order. It runs only when the save
                    // succeeds; on failure reverseListAndSave turns it back itself.
                    NotificationLab.getInstance().reverseList();
                    break;
                // read state failed to save
                case StringUtils.SET_ALL_NOTIFICATION_READ_FAILED:
                    if (mToolbar != null) {
                        Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Static, so one flag is shared by every instance. While it is true, the list's touch listener
     * consumes touches; it is set when a load starts and cleared on either load outcome.
     */
    private static boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform);
        ActivityController.addActivity(this);
        ButterKnife.bind(this);
        initToolbar();
        initList();
    }

    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.prompt_inform));
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Only wires the list here; onResume starts the first load.
     */
    private void initList() {
        mInformSrlInform.setOnRefreshListener(this);

        mInformAdapter = new InformAdapter(this);
        mInformRvInform.setLayoutManager(new LinearLayoutManager(this));
        mInformRvInform.setItemAnimator(new DefaultItemAnimator());

        initAdapter();

        mInformRvInform.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return isRefreshing;
            }
        });
    }

    /**
     * Stacks the item animations: an alpha-in adapter inside a scale-in adapter inside another
     * alpha-in adapter. The inner two animate items on every bind because setFirstOnly is false;
     * the outermost keeps its default.
     */
    private void initAdapter() {
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(mInformAdapter);
        alphaInAnimationAdapter.setFirstOnly(false);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);
        AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(scaleInAnimationAdapter);
        mInformRvInform.setAdapter(adapter);

        mInformAdapter.setOnItemClickListener(new InformAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Notifications of type PUSH_TYPE_FOUR do nothing when tapped; any other type
                // records a click flag in preferences and opens MainActivity.
                if (NotificationLab.getInstance().getNotificationList().get(position).getType() != StringUtils.PUSH_TYPE_FOUR) {
                    SharedPreferences shareds = App.getContext().
                            getSharedPreferences("inform_click", MODE_PRIVATE);
                    // apply() saves the click flag to the "inform_click" preferences without
                    // blocking the tap.
                    shareds.edit().putBoolean("click", true).apply();
                    Intent intent = new Intent(InformActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongCick(View view, int position) {
            }
        });
    }

    /**
     * Marks every loaded notification read, then fetches the user's helper object before writing
     * the list to it. A fetch error skips the save and posts the read-failed message; the list has
     * not been reversed at that point, so its order is untouched.
     */
    private void setReadAndGetUserHelper() {
        // This is the lab's own list rather than a copy, so reversing it here changes what the
        // adapter holds until SET_ALL_NOTIFICATION_READ_SUCCESSFULLY, or a failed save, reverses it
        // back.
        final List<Notification> loadList = NotificationLab.getInstance().getNotificationList();
        NotificationUtils.setAllNotificationRead(loadList);
        User.getInstance().getUserHelper().fetchInBackground(new GetCallback<AVObject>() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    reverseListAndSave(avObject, loadList);
                } else {
                    Log.e("InformFetchError", e.getMessage() + "===" + e.getCode());
                    HandlerUtils.sendMessege(mHandler, StringUtils.SET_ALL_NOTIFICATION_READ_FAILED);
                }
            }
        });
    }

    /**
     * Reverses the list in place, so [a, b, c] becomes [c, b, a], stores it as a JSON array under
     * "notification" and saves in the background. On success the handler restores the order; on
     * failure this callback reverses it back itself, so exactly one of the two undoes the
     * reversal.
     */
    private void reverseListAndSave(final AVObject userHelper, final List<Notification> loadList) {
        Collections.reverse(loadList);
        userHelper.put("notification", DataTranslateUtils.notificationList2JsonArray(loadList));
        userHelper.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    HandlerUtils.sendMessege(mHandler, StringUtils.SET_ALL_NOTIFICATION_READ_SUCCESSFULLY);
                } else {
                    Log.e("InformSaveError", e.getMessage() + "===" + e.getCode());
                    Collections.reverse(loadList);
                    HandlerUtils.sendMessege(mHandler, StringUtils.SET_ALL_NOTIFICATION_READ_FAILED);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A load starts on every return to the screen, so the list and its read state are
        // refreshed each time it is shown. The spinner and touch lock start here and clear in the
        // handler.
        NotificationUtils.startGetNotificationTransaction(mHandler);
        mInformSrlInform.setRefreshing(true);
        isRefreshing = true;
    }

    @Override
    public void onRefresh() {
        // Starts the same load as onResume, with the same spinner and touch lock.
        NotificationUtils.startGetNotificationTransaction(mHandler);
        mInformSrlInform.setRefreshing(true);
        isRefreshing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any handler messages still queued when the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        ActivityController.removeActivity(this);
    }

}
