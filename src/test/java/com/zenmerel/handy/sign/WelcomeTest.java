/*
 * Robolectric tests for WelcomeActivity's two starts, chosen by the has_installed flag in the
 * "is_first" preferences. Without the flag, a three-page guide runs, and its start button sets the
 * flag and opens Login. With the flag, the screen waits on a timer, then opens Main with the
 * current user reloaded, or Login when there is no user or the refresh fails. startReturning sets
 * the flag and builds the activity. awaitStarted polls in real time for the intent that is
 * started. logInThroughApi signs in through the SDK directly, bypassing the login screen.
 */
package com.zenmerel.handy.sign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.LogInCallback;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.WelcomeActivity;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ImClientManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** First run (guide) and returning start (timed user check). */
public class WelcomeTest extends HandyTestBase {

    @Test
    public void firstStartShowsTheThreePageGuide() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Jumps to the last page, which holds the start button.
        pager.setCurrentItem(2);
        idle();
        click(welcome, R.id.guide_btn_start_now);
        assertTrue(App.getContext().getSharedPreferences("is_first", Context.MODE_PRIVATE)
                .getBoolean("has_installed", false));
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void returningSignedInUserIsLoadedAndSentToMain() {
        signUp("2014210001", "secret1", "张三", "13800000001", "华中师范大学");
        logInThroughApi("2014210001", "secret1");
        // Cleared so the phone checked below proves the user was reloaded.
        User.getInstance().setPhone(null);
        AVObject row = find("_User", "username", "2014210001").get(0);
        // The balance is changed directly in the stored row. Getting 5.0 in User shows the
        // returning start read the row again.
        row.put("account_balance", 5);
        save(row);
        Activity welcome = startReturning();
        assertEquals(MainActivity.class.getName(), awaitStarted(welcome).getComponent().getClassName());
        assertEquals("13800000001", User.getInstance().getPhone());
        assertEquals("张三", User.getInstance().getName());
        assertEquals(0, User.getInstance().getFinishedBillNum());
        assertEquals(5.0, User.getInstance().getAccountBalance(), 0.001);
        assertNotNull(ImClientManager.getInstance().getClient());
        assertEquals("13800000001", ImClientManager.getInstance().getClientId());
    }

    @Test
    public void returningWithoutUserOrWithRefreshErrorGoesToLogin() {
        // No current user at all leads to Login.
        Activity welcome = startReturning();
        assertEquals(LoginActivity.class.getName(), awaitStarted(welcome).getComponent().getClassName());

        signUp("2014210002", "secret2", "李四", "13800000002", "武汉大学");
        logInThroughApi("2014210002", "secret2");
        final AVException[] error = {null};
        // The account row is deleted while it is still the current user locally, so the later
        // refresh fails and leads to Login with a network toast.
        AVUser.getCurrentUser().deleteInBackground(new DeleteCallback() {
            @Override
            public void done(AVException e) {
                error[0] = e;
            }
        });
        idle();
        assertNull(error[0]);
        welcome = startReturning();
        assertEquals(LoginActivity.class.getName(), awaitStarted(welcome).getComponent().getClassName());
        assertEquals(App.getContext().getString(R.string.please_check_your_network), lastToast());
    }

    @Test
    public void leavingWithinTheTwoSecondsOpensNothing() {
        signUp("2014210003", "secret3", "王五", "13800000003", "武汉大学");
        logInThroughApi("2014210003", "secret3");
        App.getContext().getSharedPreferences("is_first", Context.MODE_PRIVATE)
                .edit().putBoolean("has_installed", true).commit();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The screen is closed at once. Sleeping 2300 ms, past the two-second wait, then shows no
        // intent was started.
        welcome.pause().stop().destroy();
        sleep(2300);
        idle();
        assertNull(nextStarted(welcome.get()));
    }

    private static void logInThroughApi(String stuNum, String password) {
        AVUser.logInInBackground(stuNum, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                // An error here fails the test when the callback runs on the looper.
                assertNull(e);
            }
        });
        // Runs the looper so the login callback runs and the current user is set before the check.
        idle();
        assertNotNull(AVUser.getCurrentUser());
    }

    private static Activity startReturning() {
        // commit writes synchronously, so the activity built next already sees the flag.
        App.getContext().getSharedPreferences("is_first", Context.MODE_PRIVATE)
                .edit().putBoolean("has_installed", true).commit();
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The welcome screen waits 2 s on a java.util.Timer thread: wait real time, then run the looper. */
    private static Intent awaitStarted(Activity activity) {
        // The first check is at 1.9 s, then every 100 ms up to 50 times, so the start is waited
        // for about 6.9 s at most.
        sleep(1900);
        for (int i = 0; i < 50; i++) {
            sleep(100);
            idle();
            Intent intent = nextStarted(activity);
            if (intent != null) {
                // A further idle lets tasks queued alongside the start run before the caller
                // checks toasts and User.
                idle();
                return intent;
            }
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Interruption becomes an AssertionError so callers need no checked exception.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
