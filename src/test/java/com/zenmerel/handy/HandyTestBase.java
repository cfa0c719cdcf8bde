package com.zenmerel.handy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.zenmerel.handy.activity.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the app's tests: each test gets a fresh App, so an empty backend; frame
 * callbacks are paused so endless animations (spots dialog, refresh spinners) let the looper idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HandyTestBase {

    /**
     * Paused frames run only when the looper clock passes each 16 ms frame, so a spinner that
     * redraws forever can't keep the queue busy.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * The support library's SnackbarManager is a static singleton: a snackbar an earlier test left
     * showing would hold back every later one, so each test starts with a new manager.
     */
    @Before
    public void forgetSnackbars() throws ReflectiveOperationException {
        // Looked up by name because the field is private. If the library renames it, this throws
        // and every test fails in set-up.
        Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        // The field is static, so the target object is null.
        manager.set(null, null);
    }

    /**
     * Runs everything posted to the main looper, backend callbacks included; the clock moves on
     * half a second in frame-sized steps, since a redraw holds the queue back until the next frame.
     */
    protected static void idle() {
        // 25 steps of 20 ms make 500 ms. Each step is longer than the 16 ms frame delay, so at
        // least one frame runs per step. A task posted more than 500 ms ahead stays queued.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Makes an account through the backend's API with the fields the register screen writes, then
     * logs out so the test starts signed out.
     */
    protected static AVUser signUp(String stuNum, String password, String name, String phone, String school) {
        AVUser user = new AVUser();
        user.setUsername(stuNum);
        user.setPassword(password);
        user.put("name", name);
        user.put("gender", "绅士");
        user.put("school", school);
        user.put("student_number", stuNum);
        user.put("phone", phone);
        user.put("is_courier", false);
        user.put("account_balance", 0);
        user.put("finished_bill_num", 0);
        user.put("reachable", false);
        user.put("user_helper", new AVObject("UserHelper"));
        // Three bytes are enough to give head_portrait a file value.
        user.put("head_portrait", new AVFile("icon.jpeg", new byte[]{1, 2, 3}));
        // A one-slot array, because the anonymous callback can't assign to a captured local.
        final AVException[] error = new AVException[1];
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                error[0] = e;
            }
        });
        // The callback is delivered on the main looper, so it has run only after idling.
        idle();
        assertNull(error[0]);
        AVUser.logOut();
        return user;
    }

    /** Signs in through the login screen, as a user would; returns the login activity. */
    protected static LoginActivity logIn(String stuNum, String password) {
        // setup() takes the screen through create, start, resume and visible, so its views exist
        // for type() and click().
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_account, stuNum);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        idle();
        return login;
    }

    /** The user taps a button, closes the waiting dialog and leaves the screen before the backend answers. */
    protected static void tapAndLeave(ActivityController<?> screen, int id) {
        screen.get().findViewById(id).performClick();
        // Needs a dialog shown by the click. With none, getLatestDialog() is null and this throws.
        ShadowDialog.getLatestDialog().cancel();
        // The screen is destroyed before idle(), so the backend answer reaches an activity that is
        // already gone.
        screen.pause().stop().destroy();
        idle();
    }

    /**
     * A new row of the list is bound to item from, then recycled for item to before the first
     * bind's lookups answer; then the first of the looked-up answers arrive. Returns the row.
     */
    @SuppressWarnings("unchecked")
    protected static View recycledRow(RecyclerView list, int from, int to, int answers) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0; the adapter has to hand out this row for its items.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, from);
        // Binding the same holder again without recycling is how the list reuses a row.
        adapter.bindViewHolder(holder, to);
        for (int i = 0; i < answers; i++) {
            // Each runOneTask() runs exactly one queued main-looper task, so answers counts tasks,
            // not lookups.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return holder.itemView;
    }

    /** The system ends a screen and brings it back from its saved state, as after a rotation. */
    protected static <T extends Activity> T restore(Class<T> type, Intent intent) {
        Bundle saved = new Bundle();
        // The first instance only writes its state into saved and is then torn down fully.
        Robolectric.buildActivity(type, intent).setup().saveInstanceState(saved).pause().stop().destroy();
        // setup(saved) gives the bundle to onCreate and onRestoreInstanceState, as the system does
        // on recreation.
        T activity = Robolectric.buildActivity(type, intent).setup(saved).get();
        idle();
        return activity;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Presses the view for a second, as a finger would, then lets go. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Arguments are down time, event time, action, x, y and meta state; (1, 1) falls inside
        // the view.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One second is longer than the system long-press timeout, so the long press fires before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reuses the DOWN's down time so the UP ends the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the intent off the queue: a second call returns the next one or null. Each started
        // activity can be read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        // Null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the newest Snackbar on the activity's window, or null when none shows. */
    protected static String snackbarText(Activity activity) {
        String text = null;
        // Breadth-first walk of the whole window, starting at the decor view.
        Deque<View> views = new ArrayDeque<>(Collections.singleton(activity.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View view = views.poll();
            // A later match overwrites an earlier one, so the last one met in breadth-first order
            // is returned.
            if (view.getId() == android.support.design.R.id.snackbar_text) {
                text = ((TextView) view).getText().toString();
            }
            // The condition checks the type on every pass, so a leaf view adds nothing.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }

    /** The latest dialog, as the app's support-library AlertDialog. */
    protected static AlertDialog latestAlert() {
        // Throws ClassCastException if the newest dialog is not this AlertDialog class. Null stays
        // null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Saves an object straight to the backend, as another device would. */
    protected static <T extends AVObject> T save(T object) {
        final AVException[] error = new AVException[1];
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                error[0] = e;
            }
        });
        idle();
        assertNull(error[0]);
        return object;
    }

    /** What the backend holds: the rows of a class whose key equals value. */
    protected static List<AVObject> find(String className, String key, Object value) {
        final List<AVObject> found = new ArrayList<>();
        new AVQuery<>(className).whereEqualTo(key, value).findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // A failure here throws on the main looper during idle() and fails the test.
                assertNull(e);
                found.addAll(list);
            }
        });
        idle();
        // An empty list when nothing matches; never null.
        return found;
    }
}
