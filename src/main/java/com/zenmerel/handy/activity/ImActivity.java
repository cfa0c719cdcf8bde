/*
 * Runs a one-to-one chat screen. onCreate titles the toolbar from the intent's "name" extra, or
 * from a user lookup by the "phone" extra when the name is empty, then finds or creates the
 * conversation between that phone and the current user and loads its latest history. Older history
 * arrives a page at a time through pull-to-refresh, and getRecord picks the first page or the page
 * before the adapter's oldest message. Sends, incoming messages, resend requests, keyboard events
 * and clock events all end in the adapter, the last four through EventBus subscriptions held from
 * onCreate to onDestroy. mConversation stays null until a lookup or creation succeeds.
 */
package com.zenmerel.handy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.zenmerel.handy.R;
import com.zenmerel.handy.adapter.ImAdapter;
import com.zenmerel.handy.event.ImTypeMessageResendEvent;
import com.zenmerel.handy.event.ImTypedMessageEvent;
import com.zenmerel.handy.event.SoftKeyboardEvent;
import com.zenmerel.handy.event.TimeChangedEvent;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.service.TimeService;
import com.zenmerel.handy.utils.ActivityController;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.utils.NotificationUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ImActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Number of messages asked for per history page, used for the first page and for each older
     * page alike.
     */
    private static final int LIMIT_SIZE = 20;

    /**
     * The bound views are package-private so the binder class in the same package can assign them
     * directly.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.im_rv_chat)
    RecyclerView mImRvChat;
    @Bind(R.id.im_srl_pullrefresh)
    SwipeRefreshLayout mImSrlPullrefresh;
    @Bind(R.id.im_et_content)
    EditText mImEtContent;
    @Bind(R.id.im_btn_send)
    ImageButton mImBtnSend;
    @Bind(R.id.im_lly_layout)
    LinearLayout mImLlyLayout;

    private Object mFirstPage;
    /**
     * Assigned by the getConversion or createConversion callback; onRefresh, OnClick, the message
     * events, onResume and onPause all check it for null first.
     */
    private AVIMConversation mConversation;
    private ImAdapter mAdapter;
    private LinearLayoutManager mManager;
    /**
     * Static, so one flag is shared by every instance. While it is true, the chat list's touch
     * listener consumes touches, so the list can't be dragged during a history load.
     */
    private static boolean isRefreshing = false;
    /**
     * Kept so that onDestroy stops the same service that onCreate started.
     */
    private Intent timeService;
    /**
     * True between onResume and onPause, so a conversation that loads meanwhile is tagged.
     */
    private boolean isOnScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        ActivityController.addActivity(this);
        ButterKnife.bind(this);
        // A null "name" leaves the toolbar untitled. An empty one starts the phone lookup, which
        // titles the toolbar once the query returns.
        if (getIntent().getExtras().getString("name") != null) {
            String name = getIntent().getExtras().getString("name");
            if (name.equals("")) {
                getFromName(getIntent().getExtras().getString("phone"));
            } else {
                initToolbar(name);
            }
        }
        // initList starts the conversation lookup, so the views must already be bound here.
        initList();
        // Registered after initList, so an event handler never runs before the adapter exists.
        EventBus.getDefault().register(this);

        startTimeService();
    }

    /**
     * TimeService runs for as long as this activity lives; onDestroy stops it with the intent
     * stored here.
     */
    private void startTimeService() {
        timeService = new Intent(this, TimeService.class);
        startService(timeService);
    }

    /**
     * Looks up the user whose "phone" equals the argument and uses the first match's nickname as
     * the title, or its name when the nickname is null or empty; no match shows a not-found message and leaves the toolbar unset.
     */
    private void getFromName(String phone) {
        AVQuery<AVObject> avQuery = new AVQuery<AVObject>("_User");
        avQuery.whereEqualTo("phone", phone);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        if (list.get(0).get("nickname") == null || list.get(0).get("nickname").equals("")) {
                            initToolbar((String) list.get(0).get("name"));
                        } else {
                            initToolbar((String) list.get(0).get("nickname"));
                        }
                    } else {
                        Snackbar.make(mToolbar, R.string.error_find_data, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    // Any query error lands here, with the message and code logged; the toolbar
                    // stays untitled.
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    Log.e("ImGetNameError", e.getMessage() + "===" + e.getCode());
                }
            }
        });
    }

    /**
     * Sets the icon and title on the toolbar before handing it to setSupportActionBar; the back
     * arrow finishes the activity.
     */
    private void initToolbar(String name) {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setTitle(name);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImActivity.this.finish();
            }
        });
    }

    /**
     * Attaches the adapter, layout manager and animator to the list, locks touches while
     * isRefreshing is set, and finally starts the conversation lookup for the intent's "phone"
     * extra.
     */
    private void initList() {
        mAdapter = new ImAdapter(this);
        mManager = new LinearLayoutManager(this);
        mImRvChat.setAdapter(mAdapter);
        mImRvChat.setLayoutManager(mManager);
        mImRvChat.setItemAnimator(new DefaultItemAnimator());
        mImRvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the list ignores drags while a history
                // page is loading.
                return isRefreshing;
            }
        });
        mImSrlPullrefresh.setOnRefreshListener(this);

        getConversion(getIntent().getExtras().getString("phone"));
    }

    /**
     * Looks for conversations whose members include both this phone and the current user's phone
     * and whose customConversationType is 1. The first match becomes mConversation and starts the
     * history load, no match leads to createConversion, and an error shows a network message and
     * leaves mConversation null.
     */
    private void getConversion(final String phone) {
        String[] members = {phone, User.getInstance().getPhone()};
        AVIMConversationQuery query = ImClientManager.getInstance().getClient().getQuery();
        query.containsMembers(Arrays.asList(members));
        query.whereEqualTo("customConversationType", 1);
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> list, AVIMException e) {
                if (e == null) {
                    if (list == null || list.size() == 0) {
                        createConversion(phone);
                    } else {
                        mConversation = list.get(0);
                        if (isOnScreen) {
                            NotificationUtils.addTag(mConversation.getConversationId());
                        }
                        getRecord();
                    }
                } else {
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    Log.e("ImGetConverError1", e.getMessage() + "===" + e.getCode());
                }
            }
        });
    }

    /**
     * Lists only the other phone as a member and sets customConversationType to 1, the value
     * getConversion filters on, so a later lookup finds this conversation rather than making
     * another.
     */
    private void createConversion(String phone) {
        HashMap<String, Object> attris = new HashMap<String, Object>();
        attris.put("customConversationType", 1); //添加自定义的属性
        ImClientManager.getInstance().getClient().createConversation
                (Arrays.asList(phone), null, attris, false, new AVIMConversationCreatedCallback() {
                    @Override
                    public void done(AVIMConversation avimConversation, AVIMException e) {
                        if (e == null) {
                            mConversation = avimConversation;
                            if (isOnScreen) {
                                NotificationUtils.addTag(mConversation.getConversationId());
                            }
                            getRecord();
                        } else {
                            Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                            Log.e("ImCreateConverError1", e.getMessage() + "===" + e.getCode());
                        }
                    }
                });
    }

    /**
     * Pull-to-refresh loads older history through getRecord; before the conversation has loaded
     * there is none, and the spinner stops at once.
     */
    @Override
    public void onRefresh() {
        if (mConversation == null) {
            mImSrlPullrefresh.setRefreshing(false);
            return;
        }
        // Set before getRecord, so the list stays locked until the page callback clears the flag.
        isRefreshing = true;
        getRecord();
    }

    /**
     * The adapter's oldest message marks how far history has been loaded. With none yet, the
     * latest LIMIT_SIZE messages are fetched; otherwise the page just before that message is
     * fetched.
     */
    private void getRecord() {
        AVIMMessage message = mAdapter.getFirstMessage();
        if (message == null) {
            getFirstPage();
        } else {
            getSecondPage(message);
        }
    }

    /**
     * Replaces the adapter's contents with the latest messages and scrolls to the last one in the
     * returned list.
     */
    private void getFirstPage() {
        mConversation.queryMessages(LIMIT_SIZE, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (e == null) {
                    mAdapter.refresh(list);
                    mManager.scrollToPositionWithOffset(list.size() - 1, 0);
                } else {
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    Log.e("ImGetRecordError1", e.getMessage() + "===" + e.getCode());
                }
                // The spinner and touch lock are cleared on success and failure alike, so a failed
                // load never leaves the list frozen.
                mImSrlPullrefresh.setRefreshing(false);
                isRefreshing = false;
            }
        });
    }

    /**
     * Asks for up to LIMIT_SIZE messages older than the given one, identified by its id and
     * timestamp. It adds them through addMessageList and scrolls to position list.size() - 1; a
     * full page of 20 gives position 19.
     */
    private void getSecondPage(AVIMMessage message) {
        mConversation.queryMessages(message.getMessageId(), message.getTimestamp(), LIMIT_SIZE, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (e == null) {
                    mAdapter.addMessageList(list);
                    mAdapter.notifyDataSetChanged();
                    mManager.scrollToPositionWithOffset(list.size() - 1, 0);
                } else {
                    Snackbar.make(mToolbar, R.string.error_network, Snackbar.LENGTH_SHORT).show();
                    Log.e("ImGetRecordError2", e.getMessage() + "===" + e.getCode());
                }
                mImSrlPullrefresh.setRefreshing(false);
                isRefreshing = false;
            }
        });
    }

    /**
     * The trimmed text is sent; for example, "  hi " becomes "hi", and text that is only spaces
     * trims to empty and sends nothing.
     */
    @OnClick(R.id.im_btn_send)
    public void OnClick(View view) {
        String content = mImEtContent.getText().toString().trim();
        // mConversation is null until the conversation lookup succeeds; until then a tap does
        // nothing and the text stays in the box.
        if (!TextUtils.isEmpty(content) && mConversation != null) {
            // The button stays disabled until the send callback runs, whatever its outcome, so
            // only one send is pending at a time. The box is cleared right away rather than after
            // the send.
            mImBtnSend.setEnabled(false);
            mImEtContent.setText("");
            // addMessege puts the text into the adapter and returns the message object that is
            // then sent. The callback redraws the list so the row shows the send result.
            mConversation.sendMessage(mAdapter.addMessege(content), new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    mImBtnSend.setEnabled(true);
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Scrolls to the newly added last row without waiting for the send to finish.
            mImRvChat.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Subscribe
    public void onEvent(ImTypedMessageEvent event) {
        // Only messages for this conversation are shown; messages for other chats, and any before
        // the conversation has loaded (its history load brings them), are ignored here.
        if (event != null && mConversation != null && event.mConversation.getConversationId().equals(mConversation.getConversationId())) {
            mAdapter.addMessage(event.mMessage);
            mImRvChat.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Subscribe
    public void onEvent(ImTypeMessageResendEvent event) {
        // Only a message whose status is failed and whose conversation id matches this one is
        // resent. The list is redrawn right after the call and again in the callback with the
        // outcome.
        if (event != null && mConversation != null && event.mAVIMMessage.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed
                && event.mAVIMMessage.getConversationId().equals(mConversation.getConversationId())) {
            mConversation.sendMessage(event.mAVIMMessage, new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {
                    mAdapter.notifyDataSetChanged();
                    if (e != null) {
                        Log.e("ImResendError", e.getMessage() + "===" + e.getCode());
                    }
                }
            });
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(SoftKeyboardEvent event) {
        // When the keyboard opens, the list scrolls to the last message so that message stays
        // visible above the keyboard.
        if (event != null && event.isKeyboardShown) {
            mImRvChat.smoothScrollToPosition(mAdapter.getItemCount() - 1);
        }
    }

    @Subscribe
    public void onEvent(TimeChangedEvent event) {
        // On a clock change every row is rebound, so each row is drawn again against the new time.
        if (event != null && event.isTimeChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The tag registered while this screen is visible lets NotificationUtils handle notifications
     * for this conversation differently, and it is removed in onPause; a conversation that loads
     * after onResume is tagged where it loads, if the screen is still visible then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isOnScreen = true;
        if (mConversation != null) {
            NotificationUtils.addTag(mConversation.getConversationId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isOnScreen before removing the tag means a conversation that loads after this
        // point isn't tagged.
        isOnScreen = false;
        if (mConversation != null) {
            NotificationUtils.removeTag(mConversation.getConversationId());
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate: the EventBus subscription, the
        // ActivityController entry and the TimeService started with the stored intent.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivityController.removeActivity(this);
        stopService(timeService);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
