/*
 * Tests each screen reached from the personal centre. Most tests first call signedIn, which signs
 * up through the backend API, saves any extra fields, then logs in through the login screen, so
 * the app has a current user. Screens are then opened directly with open or through MainActivity.
 * Results are read three ways: text on screen, rows fetched back with find or savedUser, and the
 * app's User singleton. The password and feedback tests also leave the screen before the backend
 * answers, to show the request still completes and no screen opens.
 */
package com.zenmerel.handy.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.bmob.pay.tool.BmobPay;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.AboutUsActivity;
import com.zenmerel.handy.activity.AccountSettingActivity;
import com.zenmerel.handy.activity.ChangePasswordActivity;
import com.zenmerel.handy.activity.ChangePhoneActivity;
import com.zenmerel.handy.activity.FeedbackActivity;
import com.zenmerel.handy.activity.HistoryTaskActivity;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.PersonalInfoActivity;
import com.zenmerel.handy.activity.WithdrawActivity;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ImClientManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The personal centre and the account screens it opens. */
public class AccountTest extends HandyTestBase {

    /**
     * One account for every test; signing it up again in each test works because each test begins
     * with an empty backend.
     */
    private static final String STU = "2013001", PW = "secret1", PHONE = "13800000001";

    /** Signs up (with extra fields saved through the backend) and logs in through the login screen. */
    private static Intent signedIn(Object... fields) {
        AVUser user = signUp(STU, PW, "张三", PHONE, "某大学");
        // Extra fields come in key/value pairs at even and odd indices:
        // signedIn("account_balance", 12, "finished_bill_num", 3) puts two fields. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) user.put((String) fields[i], fields[i + 1]);
        save(user);
        // The returned intent is whatever the login screen started; callers hand it to
        // MainActivity.
        return nextStarted(logIn(STU, PW));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Idles so the screen's backend lookups have answered before any assertion.
        idle();
        return activity;
    }

    private static MainActivity personalCentre(Intent main) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        click(activity, R.id.llyt_personal_center);
        return activity;
    }

    private static AVObject savedUser() {
        // get(0) throws if no row with this username reached the backend.
        return find("_User", "username", STU).get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Class<?> started(Activity activity) throws ClassNotFoundException {
        // Consumes the next started intent; with none queued, getComponent is called on null and
        // throws.
        return Class.forName(nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void personalCentreShowsTheUserAndOpensEachScreen() throws Exception {
        MainActivity main = personalCentre(signedIn("account_balance", 12, "finished_bill_num", 3));
        // The balance shows as a decimal: a stored 12 appears as "12.0".
        assertEquals("12.0", text(main, R.id.tv_balance));
        assertEquals("3", text(main, R.id.tv_finished_bill_num));
        assertEquals("张三", text(main, R.id.tv_user_name));
        assertNotNull(((SimpleDraweeView) main.findViewById(R.id.sdv_head_portrait)).getController());
        int[] buttons = {R.id.btn_history_bill, R.id.sdv_head_portrait, R.id.btn_account_setting,
                R.id.btn_withdarw, R.id.btn_about_us, R.id.btn_advice};
        Class<?>[] screens = {HistoryTaskActivity.class, PersonalInfoActivity.class, AccountSettingActivity.class,
                WithdrawActivity.class, AboutUsActivity.class, FeedbackActivity.class};
        // buttons and screens are parallel arrays, so each click must start the screen at the same
        // index. started() consumes that intent, so the next check sees only the next click's
        // intent.
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertEquals(screens[i], started(main));
        }
    }

    /** Recharge: the billing stand-in answers unpaid (interrupted) until the test says paid. */
    @Test
    public void rechargeAddsTheChosenAmountOnlyWhenPaid() {
        MainActivity main = personalCentre(signedIn("account_balance", 5));
        recharge(main);
        // Unpaid round: the interrupted toast shows and the balance stays at 5.0.
        assertEquals("支付中断!", lastToast());
        assertEquals("5.0", text(main, R.id.tv_balance));
        BmobPay.setPaidForTest(true);
        recharge(main);
        // Paid round: 5 plus the chosen 10 gives 15, both in the backend row and on screen.
        assertEquals(15.0, ((Number) savedUser().get("account_balance")).doubleValue(), 0);
        assertEquals("15.0", text(main, R.id.tv_balance));
    }

    /** Chooses 10 in the amount dialog and confirms. */
    private static void recharge(MainActivity main) {
        click(main, R.id.btn_recharge);
        android.support.v7.app.AlertDialog dialog = latestAlert();
        // Position 1 is the second choice in the amount list; the change from 5 to 15 asserted
        // above ties it to 10.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void personalInfoShowsTheSignedInUser() {
        signedIn();
        Activity info = open(PersonalInfoActivity.class);
        assertEquals("张三", text(info, R.id.tv_personal_info_name));
        assertEquals("绅士", text(info, R.id.tv_personal_info_gender));
        assertEquals("某大学", text(info, R.id.tv_personal_info_school));
        assertEquals(STU, text(info, R.id.tv_personal_info_stu_num));
        assertEquals(PHONE, text(info, R.id.tv_personal_info_phone));
    }

    @Test
    public void accountSettingShowsThePhoneOpensItsScreensAndLogsOut() throws Exception {
        // MainActivity is built first so the test can check that logout finishes it too; building
        // it also sets up the IM client that logout must clear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signedIn()).setup().get();
        assertNotNull(ImClientManager.getInstance().getClient());
        Activity account = open(AccountSettingActivity.class);
        assertEquals(PHONE, text(account, R.id.tv_my_phone));
        click(account, R.id.rly_change_phone);
        assertEquals(ChangePhoneActivity.class, started(account));
        click(account, R.id.rly_change_password);
        assertEquals(ChangePasswordActivity.class, started(account));
        click(account, R.id.btn_logout_setting);
        assertEquals(LoginActivity.class, started(account));
        // Logout finishes both the settings screen and the main screen, and clears the current
        // user and the IM client.
        assertTrue(account.isFinishing());
        assertTrue(main.isFinishing());
        assertNull(AVUser.getCurrentUser());
        assertNull(ImClientManager.getInstance().getClient());
    }

    private static Activity changePassword(String old, String fresh, String confirm) {
        Activity screen = open(ChangePasswordActivity.class);
        type(screen, R.id.edit_old_password, old);
        type(screen, R.id.edit_new_password, fresh);
        type(screen, R.id.edit_confrim_password, confirm);
        click(screen, R.id.btn_sure_to_change);
        return screen;
    }

    @Test
    public void changedPasswordLogsInAgain() throws Exception {
        signedIn();
        Activity screen = changePassword(PW, "newpass", "newpass");
        // After a change the screen sends the user to login and finishes itself; logging in with
        // the new password then reaches the main screen.
        assertEquals(LoginActivity.class, started(screen));
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class, started(logIn(STU, "newpass")));
    }

    @Test
    public void leavingBeforeThePasswordIsChangedOpensNothing() throws Exception {
        signedIn();
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        type(screen.get(), R.id.edit_old_password, PW);
        type(screen.get(), R.id.edit_new_password, "newpass");
        type(screen.get(), R.id.edit_confrim_password, "newpass");
        tapAndLeave(screen, R.id.btn_sure_to_change);
        // The screen was destroyed before the answer arrived, so it starts nothing; the change
        // still reached the backend, since the new password signs in.
        assertNull(nextStarted(screen.get()));
        assertEquals(MainActivity.class, started(logIn(STU, "newpass")));
    }

    @Test
    public void changePasswordRefusesEmptyMismatchedAndWrongOld() {
        signedIn();
        changePassword("", "", "");
        // Empty fields are refused without any toast, so no toast has been shown yet in this test.
        assertNull(lastToast());
        changePassword(PW, "newpass", "other");
        assertEquals("两次输入的新密码不一致", lastToast());
        Activity wrong = changePassword("wrong", "newpass", "newpass");
        assertEquals("原密码错误", lastToast());
        assertNull(nextStarted(wrong));
        // The original password still reaches the main screen, so none of the three refused
        // attempts changed it.
        assertEquals(MainActivity.class.getName(), nextStarted(logIn(STU, PW)).getComponent().getClassName());
    }

    /** Sends a code to the typed number; returns the code the phone got, or null if none was sent. */
    private static String sendCode(Activity screen, String phone) {
        // The reset leaves only this send's log entries; an empty list then means the app refused
        // to send.
        ShadowLog.reset();
        type(screen, R.id.edit_phone_number, phone);
        click(screen, R.id.btn_send_prove_code);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVOSCloud-SMS");
        // The pattern is greedy, so everything up to the last ": " is dropped: "...: 123456"
        // becomes "123456".
        return logs.isEmpty() ? null : logs.get(0).msg.replaceAll(".*: ", "");
    }

    /** Stops the send button's countdown timer, a real thread that would outlive the test. */
    private static void stopCountdown(Activity screen) throws Exception {
        Fragment fragment = ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // The countdown timer is the private field mTimer of the fragment in fragment_container,
        // read by reflection; renaming the field breaks this helper.
        java.lang.reflect.Field timer = fragment.getClass().getDeclaredField("mTimer");
        timer.setAccessible(true);
        ((Timer) timer.get(fragment)).cancel();
    }

    @Test
    public void changePhoneVerifiesTheCodeAndSavesTheNumber() throws Exception {
        signedIn();
        Activity screen = open(ChangePhoneActivity.class);
        String code = sendCode(screen, "13900000002");
        assertNotNull(code);
        assertEquals("验证码已发送", lastToast());
        // While the countdown runs, the send button takes no clicks.
        assertFalse(screen.findViewById(R.id.btn_send_prove_code).isClickable());
        stopCountdown(screen);
        type(screen, R.id.edit_prove_code, code);
        click(screen, R.id.btn_register);
        assertEquals("13900000002", savedUser().get("phone"));
        // The new number lands both in the backend row and in the in-memory User.
        assertEquals("13900000002", User.getInstance().getPhone());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePhoneRefusesARegisteredNumberAndAWrongCode() throws Exception {
        signUp("2013002", PW, "李四", "13900000003", "某大学");
        signedIn();
        Activity screen = open(ChangePhoneActivity.class);
        // The other account already holds this number, so the send is refused and nothing is
        // logged under the SMS tag.
        assertNull(sendCode(screen, "13900000003"));
        assertEquals("该手机号已被注册", lastToast());
        String code = sendCode(screen, "13900000002");
        stopCountdown(screen);
        // Adds one to the first digit modulo 10 and keeps the rest: "4xxxxx" becomes "5xxxxx" and
        // "9xxxxx" becomes "0xxxxx", so the typed code always differs from the sent one.
        type(screen, R.id.edit_prove_code, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
        click(screen, R.id.btn_register);
        // A wrong code shows the network toast, keeps the old number in the backend and in User,
        // and leaves the screen open.
        assertEquals("请检查您的网络", lastToast());
        assertEquals(PHONE, savedUser().get("phone"));
        assertEquals(PHONE, User.getInstance().getPhone());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void feedbackIsSavedWithTheUser() {
        signedIn();
        Activity screen = open(FeedbackActivity.class);
        type(screen, R.id.edit_feedback, "   ");
        click(screen, R.id.btn_submit_feedback);
        // Feedback of spaces only saves no row.
        assertTrue(find("Feedback", "phone", PHONE).isEmpty());
        type(screen, R.id.edit_feedback, "希望多些跑腿员");
        click(screen, R.id.btn_submit_feedback);
        AVObject feedback = find("Feedback", "phone", PHONE).get(0);
        assertEquals("希望多些跑腿员", feedback.get("feedback"));
        assertEquals(PHONE, feedback.get("phone"));
        assertEquals("张三", feedback.get("name"));
        assertEquals(STU, feedback.get("stu_num"));
        assertEquals(false, feedback.get("is_handler"));
        assertTrue(screen.isFinishing());

        ActivityController<FeedbackActivity> left = Robolectric.buildActivity(FeedbackActivity.class).setup();
        type(left.get(), R.id.edit_feedback, "走得太快了");
        tapAndLeave(left, R.id.btn_submit_feedback);
        // Leaving the screen before the save answers still stores the row exactly once.
        assertEquals(1, find("Feedback", "feedback", "走得太快了").size());
    }

    /**
     * The button only works on Thursdays 8-18 by the device clock; whatever day the test runs, its
     * listener still holds the rules: account and amount needed, no more than the balance.
     */
    @Test
    public void withdrawFollowsTheThursdayWindowAndTheBalance() {
        signedIn("account_balance", 30);
        Activity screen = open(WithdrawActivity.class);
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The same window the screen derives from the device clock: Thursday, from 8:00 up to but
        // not including 18:00.
        boolean open = now.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY && hour >= 8 && hour < 18;
        assertEquals(open, screen.findViewById(R.id.btn_sure_to_withdraw).isClickable());
        assertEquals(open, !screen.findViewById(R.id.tv_withdraw_time).isShown());

        click(screen, R.id.btn_sure_to_withdraw);
        assertEquals("请输入支付宝账号", lastToast());
        type(screen, R.id.edit_alipay_account, "zs@example.com");
        click(screen, R.id.btn_sure_to_withdraw);
        assertEquals("请输入提现金额", lastToast());
        type(screen, R.id.edit_withdraw_money, "31");
        click(screen, R.id.btn_sure_to_withdraw);
        // 31 is one more than the balance of 30.
        assertEquals("提现金额不能大于账户余额", lastToast());
        type(screen, R.id.edit_withdraw_money, "99999999999");
        click(screen, R.id.btn_sure_to_withdraw);
        // A far larger amount is refused with the same toast.
        assertEquals("提现金额不能大于账户余额", lastToast());
        // Meanwhile 5 more reached the account from another phone: the withdrawal keeps them.
        AVObject row = savedUser();
        // Raises the stored balance from outside the app; the app's User still holds 30.
        row.put("account_balance", 35);
        save(row);
        type(screen, R.id.edit_withdraw_money, "20");
        click(screen, R.id.btn_sure_to_withdraw);

        AVObject withdraw = find("Withdraw", "phone", PHONE).get(0);
        // The amount is stored as the typed string, not a number.
        assertEquals("20", withdraw.get("how_much"));
        assertEquals("zs@example.com", withdraw.get("alipay_account"));
        assertEquals(STU, withdraw.get("stu_num"));
        // Backend: the fresh 35 less 20 leaves 15, so the extra 5 survives the withdrawal. The
        // in-memory User goes from its own 30 to 10.
        assertEquals(15.0, ((Number) savedUser().get("account_balance")).doubleValue(), 0);
        assertEquals(10.0, User.getInstance().getAccountBalance(), 0);
        assertTrue(screen.isFinishing());
        // A freshly opened withdraw screen fills in the account typed on the last withdrawal.
        assertEquals("zs@example.com", text(open(WithdrawActivity.class), R.id.edit_alipay_account));
    }

    @Test
    public void aboutUsBackClosesIt() {
        Activity about = open(AboutUsActivity.class);
        click(about, R.id.btn_back);
        // The back button finishes the screen.
        assertTrue(about.isFinishing());
    }
}
