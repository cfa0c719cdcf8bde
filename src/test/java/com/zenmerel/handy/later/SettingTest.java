/*
 * Robolectric tests of the settings screen for a signed-in user: the rows that open other screens,
 * clearing the cache, logging out, and the reachable switch. Actions that ask first go through
 * confirm, which checks the dialog's text against a string resource and presses its positive
 * button. The reachable test also checks that the switch reaches the stored _User record, the User
 * singleton and the radar store.
 */
package com.zenmerel.handy.later;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.ApplyCourierActivity;
import com.zenmerel.handy.activity.ChangePasswordActivity;
import com.zenmerel.handy.activity.ChargeActivity;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.PersonalInfoActivity;
import com.zenmerel.handy.activity.SettingActivity;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ImClientManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends HandyTestBase {
    private static final String STU = "2013001", PHONE = "13800000001";

    @Before
    public void signIn() {
        // Starts with no radar uploads from another test, so hasUser below sees only this test's.
        RadarSearchManager.resetForTest();
        signUp(STU, "pw123", "张三", PHONE, "某大学");
        logIn(STU, "pw123");
    }

    /** Checks the confirmation's message and presses "sure". */
    private static void confirm(int messageId) {
        AlertDialog dialog = latestAlert();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The expected text comes from the dialog's own context, so the check follows whichever
        // resources that context resolves.
        assertEquals(dialog.getContext().getString(messageId), message.getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the press posts to the main thread before the caller asserts.
        idle();
    }

    private static String started(SettingActivity setting) {
        return nextStarted(setting).getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreensCacheIsClearedAndLogOutClosesEveryScreen() throws Exception {
        // Main and charge screens are opened first so logout can be shown to finish screens other
        // than settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.setting_rl_change_personal_info);
        assertEquals(PersonalInfoActivity.class.getName(), started(setting));
        click(setting, R.id.setting_rl_change_password);
        assertEquals(ChangePasswordActivity.class.getName(), started(setting));
        click(setting, R.id.setting_rl_apply_courier);
        assertEquals(ApplyCourierActivity.class.getName(), started(setting));

        click(setting, R.id.setting_rl_clear_cache);
        confirm(R.string.message_to_clear_cache);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // No snackbar yet: the cache message appears only once the progress dialog is gone.
        assertNull(snackbarText(setting));
        // The app waits 2 s on a java.util.Timer thread, in real time.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(progress.isShowing());
        assertEquals("缓存已清除", snackbarText(setting));

        // The IM client exists before logout, so its clearing can be told apart from never having
        // been set.
        assertNotNull(ImClientManager.getInstance().getClient());
        click(setting, R.id.setting_rl_logout);
        confirm(R.string.messege_sure_to_logout);
        assertNull(AVUser.getCurrentUser());
        assertNull(ImClientManager.getInstance().getClient());
        assertTrue(main.isFinishing());
        assertTrue(charge.isFinishing());
        assertTrue(setting.isFinishing());
        // After logout the settings screen starts the login screen.
        assertEquals(LoginActivity.class.getName(), started(setting));
    }

    @Test
    public void reachableIsSavedAndTurningItOffClearsOnlyThisUsersRadarEntry() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = (CheckBox) setting.findViewById(R.id.setting_cb_near_man);
        // Unchecked at first, since this user never set reachable.
        assertFalse(box.isChecked());
        click(setting, R.id.setting_rl_near_man);
        confirm(R.string.message_sure_to_be_reachable);
        assertEquals("修改成功", snackbarText(setting));
        assertTrue(box.isChecked());
        assertTrue(User.getInstance().isReachable());
        // assertEquals against true needs the stored value to be Boolean true itself, not merely
        // some truthy value.
        assertEquals(true, find("_User", "username", STU).get(0).get("reachable"));

        // This user and then a courier's device put themselves on the radar.
        for (String phone : new String[]{PHONE, "13900000002"}) {
            // The user ID is set before each upload so each point is filed under its own phone.
            RadarSearchManager.getInstance().setUserID(phone);
            RadarUploadInfo info = new RadarUploadInfo();
            info.pt = new LatLng(30, 120);
            info.comments = "某大学";
            RadarSearchManager.getInstance().uploadInfoRequest(info);
        }
        click(setting, R.id.setting_rl_near_man);
        confirm(R.string.message_sure_to_be_unreachable);
        assertFalse(box.isChecked());
        assertFalse(User.getInstance().isReachable());
        assertEquals(false, find("_User", "username", STU).get(0).get("reachable"));
        assertFalse(RadarSearchManager.hasUser(PHONE));
        // Turning reachable off takes only this user's phone off the radar; the courier's
        // 13900000002 stays.
        assertTrue(RadarSearchManager.hasUser("13900000002"));
    }
}
