/*
 * Robolectric tests for the login screen and the main screen it opens. Each test first registers
 * an account with signUp, then drives LoginActivity through typed fields and clicks. The tests
 * check the outcome through the started intent, the latest toast and the fields loaded into the
 * User singleton. The tab test logs in, builds MainActivity from the intent the login produced,
 * and recreates it from saved state. assertTab is the shared check: only the chosen tab's label is
 * green, and only its fragment in R.id.container is visible.
 */
package com.zenmerel.handy.sign;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.fragment.MyBillFragment;
import com.zenmerel.handy.fragment.PersonalCenterFragment;
import com.zenmerel.handy.fragment.TaskFragment;
import com.zenmerel.handy.object.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login and the main screen's tabs it leads to. */
public class LoginTest extends HandyTestBase {

    @Test
    public void loginLoadsTheUserAndOpensMain() {
        signUp("2014210020", "secret1", "钱七", "13900000020", "华中科技大学");
        // The phone is cleared first, so the phone asserted below can only have been filled by the
        // login.
        User.getInstance().setPhone(null);
        LoginActivity login = logIn("2014210020", "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        User user = User.getInstance();
        assertEquals("13900000020", user.getPhone());
        assertEquals("钱七", user.getName());
        assertEquals("华中科技大学", user.getSchool());
        assertEquals("2014210020", user.getStuNumber());
        assertEquals("2014210020", user.getUserName());
        assertEquals(0, user.getFinishedBillNum());
        assertFalse(user.isReachable());
        assertTrue(user.getHeadProtrait().startsWith("file:"));
    }

    @Test
    public void unknownAccountWrongPasswordAndEmptyFields() {
        signUp("2014210021", "secret1", "孙八", "13900000021", "华中科技大学");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // First with both fields empty, then with only the account filled: neither attempt may
        // show a toast.
        click(login, R.id.btn_login);
        type(login, R.id.edit_account, "2014210021");
        click(login, R.id.btn_login);
        assertNull(ShadowToast.getLatestToast());

        type(login, R.id.edit_account, "2014219999");
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.btn_login);
        // Unknown account and wrong password give two different toasts.
        assertEquals(App.getContext().getString(R.string.havent_signin), lastToast());
        type(login, R.id.edit_account, "2014210021");
        type(login, R.id.edit_password, "secret9");
        click(login, R.id.btn_login);
        assertEquals(App.getContext().getString(R.string.password_is_wrong), lastToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void leavingBeforeTheLoginAnswersOpensNothing() {
        signUp("2014210023", "secret1", "吴十", "13900000023", "华中科技大学");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.edit_account, "2014210023");
        type(login.get(), R.id.edit_password, "secret1");
        // The activity is left before the login answer arrives, so nothing may be started
        // afterwards.
        tapAndLeave(login, R.id.btn_login);
        assertNull(nextStarted(login.get()));
        assertEquals("13900000023", User.getInstance().getPhone());
    }

    @Test
    public void mainTabsSwitchFragmentsAndHighlightTheChosenOne() {
        signUp("2014210022", "secret1", "周九", "13900000022", "华中科技大学");
        LoginActivity login = logIn("2014210022", "secret1");
        Intent intent = nextStarted(login);
        // MainActivity is built from the exact intent the login started, extras included.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        idle();
        assertTab(main, R.id.tv_task, TaskFragment.class);
        click(main, R.id.llyt_personal_center);
        assertTab(main, R.id.tv_personal_center, PersonalCenterFragment.class);
        click(main, R.id.llyt_my_bill);
        assertTab(main, R.id.tv_my_bill, MyBillFragment.class);
        click(main, R.id.llyt_task);
        assertTab(main, R.id.tv_task, TaskFragment.class);
        Bundle state = new Bundle();
        // The saved Bundle is used below to recreate the activity as the system would after
        // process death.
        controller.pause().saveInstanceState(state).stop().destroy();
        // started again from its saved state: the restored tabs are taken back, not added again
        main = Robolectric.buildActivity(MainActivity.class, intent).setup(state).get();
        idle();
        assertTab(main, R.id.tv_task, TaskFragment.class);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_task);
        // The task tab holds a two-page pager; the second page shows the list of bills the user
        // robbed.
        assertEquals(2, pager.getChildCount());
        pager.setCurrentItem(1);
        idle();
        assertTrue(main.findViewById(R.id.lv_my_rob_bill).isShown());
        click(main, R.id.llyt_my_bill);
        assertTab(main, R.id.tv_my_bill, MyBillFragment.class);
        // Counts the fragments attached to R.id.container. After recreation there must still be
        // exactly one per tab (3); re-adding the tabs on restore would give more than 3.
        int added = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            added += fragment != null && fragment.getId() == R.id.container ? 1 : 0;
        }
        assertEquals(3, added);
    }

    /** Only the chosen tab is green and only its fragment is shown. */
    private static void assertTab(MainActivity main, int chosenText, Class<?> chosenFragment) {
        // Resolved from the app's resources so the comparison matches whatever value R.color.green
        // has.
        int green = App.getContext().getResources().getColor(R.color.green);
        for (int id : new int[]{R.id.tv_task, R.id.tv_personal_center, R.id.tv_my_bill}) {
            int colour = ((TextView) main.findViewById(id)).getCurrentTextColor();
            // Comparing two booleans: the chosen label must be green, and every other label must
            // not be.
            assertEquals(id == chosenText, colour == green);
            assertTrue(id == chosenText || colour == Color.WHITE);
        }
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Only the tab fragments in R.id.container are checked, so fragments held elsewhere,
            // such as pager pages, are skipped.
            if (fragment != null && fragment.getClass().getSimpleName().endsWith("Fragment")
                    && fragment.getId() == R.id.container) {
                assertEquals(fragment.getClass() == chosenFragment, !fragment.isHidden());
            }
        }
    }
}
