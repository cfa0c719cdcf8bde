/*
 * Robolectric tests drive the app's messaging screens against other users' chat clients: the
 * conversation list, the notice list, the chat screen and the system notification for incoming
 * messages. Setup signs up two users, logs me in through the app and opens bob's client
 * separately. Tests then use bob's client, or a third user's, to create conversations and send
 * messages, and check what the screens and the notification manager show. Every asynchronous
 * helper issues a callback request, calls idle() and then reads a result captured in a one-element
 * array or list, so results are read only after idle(). Activities go through start(), which
 * records them so the @After method can tear each one down.
 */
package com.zenmerel.handy.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.ImActivity;
import com.zenmerel.handy.activity.InformActivity;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.NotificationActivity;
import com.zenmerel.handy.adapter.ImAdapter;
import com.zenmerel.handy.data.NotificationLab;
import com.zenmerel.handy.event.SoftKeyboardEvent;
import com.zenmerel.handy.service.TimeService;
import com.zenmerel.handy.utils.ImClientManager;
import com.zenmerel.handy.view.SoftKeyboardLinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, notices, chat and message notifications: me signed in through the app, others' clients send. */
public class MessagesTest extends HandyTestBase {
    /**
     * Phone numbers double as IM client ids: ME and BOB match the first two sign-ups, and CAT is
     * signed up only in the conversation-list test.
     */
    private static final String ME = "13800000001", BOB = "13900000002", CAT = "13700000003";
    /**
     * Holds every controller made by start(). A test that destroys a controller itself must remove
     * it here, as the chat test does, so destroyScreens does not destroy it a second time.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * My user from signUp. Its "user_helper" object is where notices() stores and the screens save
     * the notice array.
     */
    private AVUser me;
    /**
     * Bob's client, already open, used to create conversations and send messages as the other
     * side.
     */
    private AVIMClient bob;
    /**
     * Records isKeyboardShown from each SoftKeyboardEvent received while the test is registered on
     * the EventBus.
     */
    private final List<Boolean> keyboard = new ArrayList<>();

    @Before
    public void twoUsers() {
        // The notice list is a singleton that outlives a test, so it is emptied before each one to
        // keep earlier notices out.
        NotificationLab.getInstance().clearList();
        me = signUp("2014001", "pass01", "甲", ME, "学校");
        // The second user gets a nickname so tests can tell a row showing the nickname from one
        // showing the name.
        AVUser other = signUp("2014002", "pass02", "乙", BOB, "学校");
        other.put("nickname", "小乙");
        save(other);
        logIn("2014001", "pass01");
        // The loop body is empty: each call removes one queued start and the loop ends at the
        // first null.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the login's MainActivity: this test starts what it needs itself
        }
        // Bob's client is opened after my login, so two separate clients exist from here on.
        bob = client(BOB);
    }

    @After
    public void destroyScreens() {
        // Controllers are torn down in the order they were started.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void messagesShowConversationsNewestFirstAndOpenNoticesOrChat() {
        // Notices are stored oldest first (3 hours, then 1 hour). The list screen is expected to
        // show the 1-hour one, "最新", once the notice screen has been visited.
        notices(notice(1022, "最早", 3), notice(1023, "最新", 1));
        AVUser cat = signUp("2014003", "pass03", "丙", CAT, "学校"); // no nickname: the row shows the name
        cat.put("head_portrait", null); // and no portrait
        save(cat);
        AVIMConversation bobs = chat(bob);
        send(bobs, "bob 说");
        // A 5 ms pause gives cat's message a later timestamp than bob's, so cat's conversation is
        // the newest and sits in row 0.
        sleep();
        send(chat(client(CAT)), "cat 说");
        ActivityController<NotificationActivity> controller = start(NotificationActivity.class, new Intent());
        NotificationActivity screen = controller.get();
        idle();
        idle();
        // Notices are stored, but the alert still shows the no-notification prompt. Only after
        // InformActivity has run does it show the latest notice.
        assertEquals(screen.getString(R.string.prompt_no_notification_yet), text(screen, R.id.notification_tv_alert));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notification_rv_cons);
        // Two rows, one per conversation: bob's and cat's.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_tv_im).getVisibility());
        View first = row(list, 0);
        // Cat has no nickname, so his row falls back to the name set at sign-up.
        assertEquals("丙", text(first, R.id.item_convs_tv_name));
        assertEquals("cat 说", text(first, R.id.item_convs_tv_alert));
        assertEquals("刚刚", text(first, R.id.item_convs_tv_time));
        // Bob's row shows the nickname set in setup rather than his name.
        assertEquals("小乙", text(row(list, 1), R.id.item_convs_tv_name));
        assertEquals("bob 说", text(row(list, 1), R.id.item_convs_tv_alert));
        // A row bound to bob's conversation is recycled for cat's before bob's lookups answer.
        View recycled = recycledRow(list, 1, 0, 2);
        // Right after rebinding, the recycled row is blank rather than still showing bob's name
        // and message. Cat's name only arrives after the next idle().
        assertEquals("", text(recycled, R.id.item_convs_tv_name));
        assertEquals("", text(recycled, R.id.item_convs_tv_alert));
        idle();
        assertEquals("丙", text(recycled, R.id.item_convs_tv_name));
        // Another pause, so bob's new message is newer than cat's and bob's conversation moves to
        // row 0.
        sleep();
        send(bobs, "又来");
        idle();
        assertEquals("小乙", text(row(list, 0), R.id.item_convs_tv_name));
        assertEquals("又来", text(row(list, 0), R.id.item_convs_tv_alert));

        // Tapping a conversation opens the chat with the other user's phone and an empty name, the
        // same extras chatIntent() builds.
        row(list, 0).performClick();
        Intent chat = nextStarted(screen);
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra("phone"));
        assertEquals("", chat.getStringExtra("name"));

        // The notice entry opens InformActivity. Running it and then pausing and resuming this
        // screen makes the alert show the newest notice and its time.
        click(screen, R.id.notification_lr_inform);
        Intent inform = nextStarted(screen);
        assertEquals(InformActivity.class.getName(), inform.getComponent().getClassName());
        start(InformActivity.class, inform);
        idle();
        controller.pause().resume();
        assertEquals("最新", text(screen, R.id.notification_tv_alert));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_tv_time).getVisibility());
    }

    @Test
    public void noConversationsAndNoNotices() {
        // With neither conversations nor notices, the prompt shows, the time and chat header are
        // gone and the list is empty.
        NotificationActivity screen = start(NotificationActivity.class, new Intent()).get();
        idle();
        assertEquals(screen.getString(R.string.prompt_no_notification_yet), text(screen, R.id.notification_tv_alert));
        assertEquals(View.GONE, screen.findViewById(R.id.notification_tv_time).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.notification_tv_im).getVisibility());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.notification_rv_cons)).getAdapter().getItemCount());
    }

    @Test
    public void noticesNewestFirstSystemInItsOwnRowNormalOpensMain() {
        // Stored oldest first (3h, 2h, 1h). The screen lists newest first, so row 0 is the 1-hour
        // notice and row 2 the 3-hour one. Type 1025 gets its own row layout, and its markup is
        // dropped from the text shown.
        notices(notice(1022, "被抢", 3), notice(1025, "<b>系统</b>", 2), notice(1023, "撤回", 1));
        InformActivity screen = start(InformActivity.class, new Intent()).get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.inform_rv_inform);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("撤回", text(row(list, 0), R.id.item_inform_tv_alert));
        assertEquals("系统", text(row(list, 1), R.id.iis_tv_content));
        assertEquals("被抢", text(row(list, 2), R.id.item_inform_tv_alert));
        // A normal notice row also shows the stored bill_detail.
        assertEquals("详情", text(row(list, 2), R.id.item_inform_tv_bill_content));

        // Tapping the system notice row starts nothing.
        row(list, 1).performClick();
        assertNull(nextStarted(screen));
        // The long press alone starts nothing, and the following tap still opens MainActivity and
        // sets the "click" preference.
        longPress(row(list, 2)); // no tap follows the long press
        assertNull(nextStarted(screen));
        row(list, 2).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.getSharedPreferences("inform_click", Context.MODE_PRIVATE).getBoolean("click", false));
    }

    @Test
    public void loadingMarksEveryNoticeReadAndSavesThemInStoredOrder() throws Exception {
        // All three notices start unread, so the saved copy shows whether loading marked each one
        // read.
        notices(notice(1022, "一", 3), notice(1025, "二", 2), notice(1023, "三", 1));
        start(InformActivity.class, new Intent());
        idle();
        // The helper is fetched again from the server, so the checks see what the screen saved
        // rather than the local object.
        AVObject helper = ((AVObject) me.get("user_helper"));
        JSONArray saved = fetch(helper).getJSONArray("notification");
        assertEquals(3, saved.length());
        for (int i = 0; i < 3; i++) {
            // The saved array keeps the stored order, oldest first ("一", "二", "三"). The in-memory
            // list instead has the newest, "三" (1 hour), at index 0.
            assertEquals(new String[]{"一", "二", "三"}[i], saved.getJSONObject(i).getString("alert"));
            assertTrue(saved.getJSONObject(i).getBoolean("is_read"));
        }
        assertEquals("三", NotificationLab.getInstance().getNotificationList().get(0).getContent());
    }

    @Test
    public void chatCreatesTheConversationSendsAndReceives() {
        AVObject other = find("_User", "phone", BOB).get(0);
        // An empty nickname counts as none: the title falls back to the name, "乙".
        other.put("nickname", ""); // an empty nickname: the title shows the name
        other.put("head_portrait", null); // and no portrait: his messages show none
        save(other);
        ActivityController<ImActivity> controller = start(ImActivity.class, chatIntent());
        ImActivity screen = controller.get();
        // Opening the chat starts TimeService, and destroying it stops the service, checked at the
        // end.
        assertEquals(TimeService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.findViewById(R.id.im_lly_layout) instanceof SoftKeyboardLinearLayout);
        idle();
        assertEquals("乙", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        // No conversation existed, so the screen made one. Bob's query finds it with members
        // listed bob first, then me.
        AVIMConversation bobs = convOf(bob);
        assertEquals(Arrays.asList(BOB, ME), bobs.getMembers());

        type(screen, R.id.im_et_content, "你好");
        screen.findViewById(R.id.im_btn_send).performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.im_rv_chat);
        // The list is laid out before idle(), so the sent row exists while the send is still
        // pending and its progress spinner can be seen.
        layout(list);
        assertEquals("你好", text(row(list, 0), R.id.iir_tv_content));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iir_pb_progress).getVisibility());
        idle();
        // After idle() the send has finished, so the spinner is hidden and bob's history holds the
        // text.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iir_pb_progress).getVisibility());
        assertEquals("你好", history(bobs).get(0));

        // Bob's reply is appended at position 1 using the incoming-message row layout (iil_ ids),
        // not the outgoing one (iir_).
        send(bobs, "收到");
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("收到", text(row(list, 1), R.id.iil_tv_content));
        controller.pause().stop().destroy();
        // Destroyed here to check that the service stops, so it is dropped from started to avoid a
        // second destroy in @After.
        started.remove(controller);
        assertEquals(TimeService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Subscribe
    public void onEvent(SoftKeyboardEvent event) {
        keyboard.add(event.isKeyboardShown);
    }

    @Test
    public void chatHearsOfTheKeyboardOnlyWhenItsHeightChanges() {
        View layout = start(ImActivity.class, chatIntent()).get().findViewById(R.id.im_lly_layout);
        idle();
        // The width stays exactly as it is, while the height shrinks by 300 px, which stands for
        // the keyboard opening.
        int width = View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY);
        int shown = View.MeasureSpec.makeMeasureSpec(layout.getHeight() - 300, View.MeasureSpec.EXACTLY);
        // Registering only after idle() keeps any event from the initial layout out of the list.
        EventBus.getDefault().register(this);
        layout.measure(width, shown); // the keyboard opens
        layout.layout(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getTop() + layout.getMeasuredHeight());
        // A second pass at the same reduced height must post nothing: the expected list holds a
        // single true from the first height change.
        layout.requestLayout(); // typing lays it out again at the same height
        layout.measure(width, shown);
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList(true), keyboard);
    }

    @Test
    public void pullLoadsTheTwentyMessagesBeforeTheOldestShown() {
        AVIMConversation bobs = chat(bob);
        // Sends m1 to m25 before the chat opens, so the history is longer than one page.
        for (int i = 1; i <= 25; i++) {
            send(bobs, "m" + i);
        }
        ImActivity screen = start(ImActivity.class, chatIntent()).get();
        idle();
        ImAdapter adapter = (ImAdapter) ((RecyclerView) screen.findViewById(R.id.im_rv_chat)).getAdapter();
        // The first load shows the 20 newest, m6 to m25, so the oldest shown is m6.
        assertEquals(20, adapter.getItemCount());
        assertEquals("m6", ((AVIMTextMessage) adapter.getFirstMessage()).getText());
        // A pull fetches the messages before m6. Only five remain, so the total becomes 25 and the
        // oldest shown is m1.
        screen.onRefresh();
        idle();
        assertEquals(25, adapter.getItemCount());
        assertEquals("m1", ((AVIMTextMessage) adapter.getFirstMessage()).getText());
        // Opening the chat reused bob's conversation: a query still finds exactly one.
        assertEquals(1, all(bob).size());
    }

    @Test
    public void failedMessageIsResentFromItsErrorIcon() {
        ImActivity screen = start(ImActivity.class, chatIntent()).get();
        idle();
        // Closing the app's own client makes the next send fail.
        AVIMClient mine = ImClientManager.getInstance().getClient();
        mine.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
            }
        });
        idle();
        type(screen, R.id.im_et_content, "断线");
        click(screen, R.id.im_btn_send);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.im_rv_chat);
        View error = row(list, 0).findViewById(R.id.iir_iv_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Nothing reached bob after the failed send.
        assertTrue(history(convOf(bob)).isEmpty());

        // Reopens the client; the null argument means no callback runs on completion.
        ImClientManager.getInstance().open(null);
        idle();
        // Tapping the error icon resends the same message. Bob's history then holds it exactly
        // once and the icon is hidden.
        error.performClick();
        idle();
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iir_iv_error).getVisibility());
        assertEquals(Arrays.asList("断线"), history(convOf(bob)));
    }

    @Test
    public void messageAwayFromItsChatNotifiesAndTheNotificationOpensChatOrLogin() throws Exception {
        // No chat screen is open, so bob's message raises one notification with his phone as title
        // and the message as text.
        send(chat(bob), "在吗");
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(BOB, shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("在吗", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // While my client is open, the notification's intent opens the chat with bob's phone.
        shown.get(0).contentIntent.send();
        idle();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(ImActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(BOB, chat.getStringExtra("phone"));
        ImActivity screen = start(ImActivity.class, chat).get();
        idle();
        assertEquals("在吗", text(row((RecyclerView) screen.findViewById(R.id.im_rv_chat), 0), R.id.iil_tv_content));

        // Once the client is closed, the same notification intent opens the login screen instead.
        ImClientManager.getInstance().close();
        idle();
        shown.get(0).contentIntent.send();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNotificationWhileItsChatIsOnScreen() {
        // With bob's chat resumed, his message appears in the list and no notification is posted.
        ActivityController<ImActivity> controller = start(ImActivity.class, chatIntent());
        idle();
        AVIMConversation bobs = convOf(bob);
        send(bobs, "看得见");
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.im_rv_chat);
        assertEquals("看得见", text(row(list, 0), R.id.iil_tv_content));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Once paused, the chat no longer counts as on screen, so the next message notifies.
        controller.pause();
        send(bobs, "离开了");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void beforeTheConversationLoadsPullAndSendDoNothing() {
        // No idle() has run yet, so the conversation the screen creates is not ready.
        ImActivity screen = start(ImActivity.class, chatIntent()).get(); // the new conversation is still being made
        SwipeRefreshLayout pull = (SwipeRefreshLayout) screen.findViewById(R.id.im_srl_pullrefresh);
        pull.setRefreshing(true);
        screen.onRefresh();
        // A pull before the conversation loads stops the refresh spinner and does nothing else.
        assertFalse(pull.isRefreshing());
        type(screen, R.id.im_et_content, "等等");
        screen.findViewById(R.id.im_btn_send).performClick();
        // The send is ignored: the text stays in the box and the button stays enabled.
        assertEquals("等等", text(screen, R.id.im_et_content));
        assertTrue(screen.findViewById(R.id.im_btn_send).isEnabled());
        idle();
        // After idle() the conversation is ready, so the same text is sent and bob's history holds
        // exactly it.
        click(screen, R.id.im_btn_send);
        assertEquals(Arrays.asList("等等"), history(convOf(bob)));
    }

    @Test
    public void chatLeftBeforeItsConversationLoadsStillNotifies() {
        ActivityController<ImActivity> controller = start(ImActivity.class, chatIntent());
        // Paused before the conversation loads, the chat still counts as away, so bob's first
        // message notifies.
        controller.pause();
        idle();
        AVIMConversation bobs = convOf(bob);
        send(bobs, "还在吗");
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        controller.resume();
        send(bobs, "看得见");
        // After resume, the chat is on screen, so the second message leaves the count at one.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
    }

    // ---- helpers ----

    private <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Robolectric's setup() runs the activity through create, start, resume and visible before
        // the resource patches below.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Host gap: support 23.2.1's TintResources is made without a class loader, so it would load
        // the framework's progress-spinner drawable class through the JVM's loader, not Robolectric's.
        ReflectionHelpers.setField(controller.get().getResources(), "mClassLoader", controller.get().getClassLoader());
        ReflectionHelpers.setField(controller.get().getResources(), "mDrawableInflater", null);
        // Recorded so destroyScreens tears it down after the test.
        started.add(controller);
        return controller;
    }

    private static Intent chatIntent() {
        // Bob's phone with an empty name: the same extras a tap on his conversation row produces.
        return new Intent().putExtra("name", "").putExtra("phone", BOB);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(Object parent, int id) {
        // Accepts a View or an Activity; any other argument throws ClassCastException, as does an
        // id that is not a TextView.
        View view = parent instanceof View ? ((View) parent).findViewById(id)
                : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position with no laid-out holder, so callers lay out or call idle()
        // first or get a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out at once, before the looper runs the send. */
    private static void layout(RecyclerView list) {
        // Measures at the list's current size exactly and lays it out at the same bounds, so new
        // rows bind without the looper running.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static void sleep() {
        try {
            // Five milliseconds is enough to give the next message a later millisecond timestamp.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static AVObject fetch(AVObject object) {
        // A one-element array lets the anonymous callback hand back its result. It stays null if
        // the callback has not run by idle() or the fetch returned nothing.
        final AVObject[] out = new AVObject[1];
        object.fetchInBackground(new com.avos.avoscloud.GetCallback<AVObject>() {
            @Override
            public void done(AVObject o, AVException e) {
                out[0] = o;
            }
        });
        idle();
        return out[0];
    }

    /** A stored notice `hoursAgo` hours old, unread. */
    private static JSONObject notice(int type, String alert, int hoursAgo) {
        try {
            // Time is stored as a millisecond string. The long literal keeps the product in long
            // arithmetic: 3 hours gives now minus 10,800,000. bill_id is "b" plus the type, for
            // example "b1022".
            return new JSONObject().put("bill_id", "b" + type).put("alert", alert).put("is_read", false)
                    .put("time", String.valueOf(System.currentTimeMillis() - hoursAgo * 3600_000L))
                    .put("type", type).put("bill_detail", "详情");
        } catch (Exception e) {
            // JSONObject.put declares JSONException, so any failure is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    /** Stores the notices, oldest first, on my user helper. */
    private void notices(JSONObject... stored) {
        // Replaces the helper's whole notice array with the given ones and saves it.
        AVObject helper = (AVObject) me.get("user_helper");
        helper.put("notification", new JSONArray(Arrays.asList(stored)));
        save(helper);
    }

    private static AVIMClient client(String phone) {
        // One client per phone id. The assertion inside the callback fails the test if opening
        // reports an error.
        AVIMClient client = AVIMClient.getInstance(phone);
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
                assertNull(e);
            }
        });
        idle();
        return client;
    }

    private static List<AVIMConversation> all(AVIMClient client) {
        final List<AVIMConversation> out = new ArrayList<>();
        // Finds conversations containing both me and this client and having customConversationType
        // 1, the attribute chat() sets.
        client.getQuery().containsMembers(Arrays.asList(ME, client.getClientId()))
                .whereEqualTo("customConversationType", 1)
                .findInBackground(new AVIMConversationQueryCallback() {
                    @Override
                    public void done(List<AVIMConversation> found, AVIMException e) {
                        out.addAll(found);
                    }
                });
        idle();
        return out;
    }

    private static AVIMConversation convOf(AVIMClient client) {
        // The first match; throws IndexOutOfBoundsException when there is none.
        return all(client).get(0);
    }

    /** The other user's two-member chat with me, made by him as the app would. */
    private static AVIMConversation chat(AVIMClient client) {
        // Only ME is named as a member, under a null name, with customConversationType 1, which is
        // the type the query in all() looks for.
        final AVIMConversation[] out = new AVIMConversation[1];
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("customConversationType", 1);
        client.createConversation(Arrays.asList(ME), null, attributes, false, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                out[0] = conversation;
            }
        });
        idle();
        return out[0];
    }

    private static void send(AVIMConversation conversation, String text) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        // The assertion runs inside the callback, so a send error fails the test once idle() lets
        // the callback run.
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
                assertNull(e);
            }
        });
        idle();
    }

    private static List<String> history(AVIMConversation conversation) {
        final List<String> out = new ArrayList<>();
        // Asks for up to 20 of the conversation's messages and casts each to a text message,
        // keeping the order the query returns.
        conversation.queryMessages(20, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> messages, AVIMException e) {
                for (AVIMMessage message : messages) {
                    out.add(((AVIMTextMessage) message).getText());
                }
            }
        });
        idle();
        return out;
    }
}
