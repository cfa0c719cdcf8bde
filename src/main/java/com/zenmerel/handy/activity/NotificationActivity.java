/*
 * Shows the newest notification and the user's recent chat conversations, and opens the chat or
 * inform screens from them. onCreate sets up the views, an empty conversation list and EventBus
 * registration. Each onResume rereads the first notification and queries up to 20 conversations,
 * sorts them newest first and hands them to the adapter. Bus events either open ImActivity for a
 * clicked conversation or pass a conversation with a new message to the adapter. onDestroy undoes
 * the registrations made in onCreate.
 */
package com.zenmerel.handy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.gc.materialdesign.views.LayoutRipple;
import com.zenmerel.handy.R;
import com.zenmerel.handy.adapter.ConvsAdapter;
import com.zenmerel.handy.data.NotificationLab;
import com.zenmerel.handy.event.ImConvsClickEvent;
import com.zenmerel.handy.event.ImTypedMessageEvent;
import com.zenmerel.handy.object.Notification;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.ImClientManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotificationActivity extends AppCompatActivity {

    /**
     * These fields are filled by ButterKnife.bind(this) in onCreate and stay null until then, so
     * every init method must run after that call.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.notification_tv_time)
    TextView mNotificationTvTime;
    @Bind(R.id.notification_tv_alert)
    TextView mNotificationTvAlert;
    @Bind(R.id.notification_lr_inform)
    LayoutRipple mNotificationLrInform;
    @Bind(R.id.notification_tv_im)
    TextView mNotificationTvIm;
    @Bind(R.id.notification_rv_cons)
    RecyclerView mNotificationRvCons;

    /**
     * Created once in initList with an empty list. Both getConversation and the new-message
     * handler feed it, so it must exist before either runs.
     */
    private ConvsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the views up in it.
        setContentView(R.layout.activity_notification);
        ActivityController.addActivity(this);
        ButterKnife.bind(this);
        initToolbar();
        initView();
        initList();
        // Registering last means bus events only reach the handlers once mAdapter has been set.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化 Toolbar
     */
    private void initToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(getString(R.string.nav_messege));
        setSupportActionBar(mToolbar);

        // The back arrow just finishes this activity.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationActivity.this.finish();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {

        // Runs from onCreate and again on every onResume, so the summary follows whatever entry is
        // first in the list at that moment.
        List<Notification> notifications = NotificationLab.getInstance().getNotificationList();

        // With an empty list the alert shows a placeholder and the time row is hidden. Otherwise
        // the time row is made visible again, since an earlier run may have hidden it.
        if (notifications.size() != 0) {

            mNotificationTvTime.setVisibility(View.VISIBLE);
            mNotificationTvAlert.setText(Html.fromHtml(notifications.get(0).getContent()));
            // The stored time is a string parsed with Long.valueOf, which throws
            // NumberFormatException if it is not numeric. The second argument is the elapsed time:
            // a time 60000 ms before now passes 60000.
            mNotificationTvTime.setText(DataTranslateUtils.long2String(
                    Long.valueOf(notifications.get(0).getTime()),
                    System.currentTimeMillis() - Long.valueOf(notifications.get(0).getTime())));
        } else {
            mNotificationTvAlert.setText(getString(R.string.prompt_no_notification_yet));
            mNotificationTvTime.setVisibility(View.GONE);
        }

        // Because initView repeats on each resume, the ripple speed and click listener are set
        // again each time, and the new listener replaces the old one.
        initBtn();
    }

    /**
     * 初始化控制按钮
     */
    private void initBtn() {
        mNotificationLrInform.setRippleSpeed(50);
        mNotificationLrInform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, InformActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化 RecyclerView 以及 Adapter
     */
    private void initList() {

        // 做一些初始化的工作
        mNotificationTvIm.setVisibility(View.GONE);
        // The list starts empty and its header stays hidden until a query returns at least one
        // conversation.
        mAdapter = new ConvsAdapter(this, new ArrayList<AVIMConversation>());
        mNotificationRvCons.setAdapter(mAdapter);
        mNotificationRvCons.setLayoutManager(new LinearLayoutManager(this));
        mNotificationRvCons.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 获取当前用户对话列表
     */
    private void getConversation() {

        // Builds the query from the client held by ImClientManager, so that client must already
        // exist.
        AVIMConversationQuery query = ImClientManager.getInstance().getClient().getQuery();

        // 查询结果条数
        query.limit(20);
        // 查询策略
        query.setQueryPolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        // 查询
        query.findInBackground(new AVIMConversationQueryCallback() {

            // With CACHE_THEN_NETWORK, done can run once for the cached result and again for the
            // network result, and each run refreshes the adapter.
            @Override
            public void done(List<AVIMConversation> convs, AVIMException e) {

                if (e == null) {

                    // A null or empty result changes nothing: the header and the adapter keep
                    // their current state.
                    if (convs != null && convs.size() != 0) {

                        mNotificationTvIm.setVisibility(View.VISIBLE);
                        mAdapter.refresh(getCorrectList(convs));
                    }
                } else {

                    // CACHE_MISS is logged under its own tag, kept apart from other query failures;
                    // both cases only log, and the list keeps what it showed before.
                    if (e.getCode() == AVException.CACHE_MISS) {
                        Log.e("NotificationActiNoCache", e.getMessage() + "===" + e.getCode());
                    } else {
                        Log.e("NotificatiActiFindError", e.getMessage() + "===" + e.getCode());
                    }
                }
            }
        });
    }

    /**
     * 对原列表进行排序使得最新会话在前
     *
     * @param convs 需要排序的列表
     * @return 已经排序后的列表
     */
    private List<AVIMConversation> getCorrectList(List<AVIMConversation> convs) {

        // Sorting a copy leaves the list handed in by the query unchanged.
        List<AVIMConversation> workCopy = new ArrayList<>(convs);
        Collections.sort(workCopy, new Comparator<AVIMConversation>() {
            @Override
            public int compare(AVIMConversation lhs, AVIMConversation rhs) {
                // Times are compared as dates; rhs comes first so the result is descending, newest
                // first. A conversation with no message yet has no last message time and counts
                // from its creation.
                Date rhsTime = rhs.getLastMessageAt() != null ? rhs.getLastMessageAt() : rhs.getCreatedAt();
                Date lhsTime = lhs.getLastMessageAt() != null ? lhs.getLastMessageAt() : lhs.getCreatedAt();
                // Example: lhs last at 10:00 and rhs at 11:00 gives a positive result, so lhs
                // sorts after rhs.
                int result = rhsTime.compareTo(lhsTime);
                if (result == 0) {
                    // A tie on the last message time falls back to the creation date, again newest
                    // first.
                    result = rhs.getCreatedAt().compareTo(lhs.getCreatedAt());
                }
                return result;
            }
        });

        return workCopy;
    }

    @Subscribe
    public void onEvent(ImConvsClickEvent event) {

        // A null event is ignored.
        if (event != null) {
            // The clicked conversation's name and phone travel to ImActivity under the keys "name"
            // and "phone".
            Intent intent = new Intent(NotificationActivity.this, ImActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("name", event.name);
            bundle.putString("phone", event.phone);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * 有新消息来，进行刷新相应会话
     *
     * @param event .mConversation：最新发来消息的会话
     */
    @Subscribe
    public void onEvent(ImTypedMessageEvent event) {

        if (event != null) {
            if (event.mConversation != null) {

                // Only a non-null conversation is passed on. Placing it in the list is left to the
                // adapter.
                mAdapter.newMessageRecevied(event.mConversation);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means that coming back from another screen shows the current notification
        // and a fresh conversation query.
        initView();
        getConversation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityController.removeActivity(this);
        // Balances the register call in onCreate; without it the bus would keep the destroyed
        // activity and still deliver events to it.
        EventBus.getDefault().unregister(this);
    }
}
