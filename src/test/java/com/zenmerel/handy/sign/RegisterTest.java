/*
 * Robolectric tests for RegisterActivity's two steps. First the name, gender, school, student
 * number and password are checked against a school portal reached over HTTP. Then a phone number
 * is confirmed with an SMS code from the backend. Before each test a local PortalServer is started
 * with one student number and password, and the JVM's HTTP proxy properties point at it. After
 * each test those properties are cleared, the portal is stopped, and any count-down Timer of a
 * RegisterFragment is cancelled. passPortal, awaitPortal and requestCode are the shared steps:
 * portal answers arrive on other threads and are polled in real time, and SMS codes are read back
 * from the log.
 */
package com.zenmerel.handy.sign;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.zenmerel.handy.HandyTestBase;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.AccountSettingActivity;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.activity.MainActivity;
import com.zenmerel.handy.activity.RegisterActivity;
import com.zenmerel.handy.fragment.RegisterFragment;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.ImClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;
import java.util.Timer;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The register screen, its school portal check (stand-in portal reached as HTTP proxy) and SMS step. */
public class RegisterTest extends HandyTestBase {

    private PortalServer mPortal;
    private RegisterActivity mRegister;

    @Before
    public void startPortal() {
        mPortal = PortalServer.start("2014210010", "portal1");
        // http.proxyHost and http.proxyPort are standard JDK networking properties. They route
        // plain HTTP made through URL connections to the local portal instead of the real host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mPortal.getPort()));
        mRegister = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Runs the main looper so work posted during setup finishes before a test starts typing.
        idle();
    }

    @After
    public void stopPortal() throws Exception {
        // Cleared so no proxy leaks into other test classes running in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mPortal.stop();
        // The code button's one-minute count-down runs on a Timer thread: stop it with the test.
        Field timer = RegisterFragment.class.getDeclaredField("mTimer");
        timer.setAccessible(true);
        for (Fragment fragment : mRegister.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RegisterFragment && timer.get(fragment) != null) {
                ((Timer) timer.get(fragment)).cancel();
            }
        }
    }

    @Test
    public void newStudentRegistersAndOpensMain() {
        // Another account signed in and out on this phone first: the new account takes its place.
        AVUser other = signUp("2014210099", "secret9", "李四", "13900000099", "武汉大学");
        // The earlier account has 3 finished bills. The new account must still start from 0, as
        // checked against the stored row and User below.
        other.put("finished_bill_num", 3);
        save(other);
        logIn("2014210099", "secret9");
        // Logging out through the settings screen leaves the phone with no signed-in account
        // before registering.
        click(Robolectric.buildActivity(AccountSettingActivity.class).setup().get(), R.id.btn_logout_setting);
        // Gender position 1 and school position 1 are what the stored row is expected to hold:
        // "绅士" and "武汉大学".
        passPortal("王小明", 1, "2014210010", "portal1");
        String code = requestCode("13900000010");
        type(mRegister, R.id.edit_prove_code, code);
        click(mRegister, R.id.btn_register);
        idle();
        Intent main = nextStarted(mRegister);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(string(R.string.register_successfully), lastToast());
        // The started intent must be enough to build MainActivity with its task tab.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.llyt_task));
        AVObject row = find("_User", "username", "2014210010").get(0);
        assertEquals("王小明", row.get("name"));
        assertEquals("绅士", row.get("gender"));
        assertEquals("武汉大学", row.get("school"));
        assertEquals("2014210010", row.get("student_number"));
        assertEquals("13900000010", row.get("phone"));
        assertEquals(0, ((Number) row.get("finished_bill_num")).intValue());
        assertEquals(Boolean.FALSE, row.get("reachable"));
        assertNotNull(row.get("user_helper"));
        assertTrue(new File(URI.create(row.getAVFile("head_portrait").getUrl())).length() > 0);
        assertEquals("2014210010", User.getInstance().getUserName());
        assertEquals(0, User.getInstance().getFinishedBillNum());
        assertEquals(((AVObject) row.get("user_helper")).getObjectId(), User.getInstance().getUserHelper().getObjectId());
        // The IM client is opened with the user's phone number as its client id.
        assertEquals("13900000010", ImClientManager.getInstance().getClient().getClientId());
    }

    @Test
    public void formChecksTakenStudentNumberAndRefusedPortal() {
        // A one-character name is refused at once.
        type(mRegister, R.id.edit_name, "王");
        type(mRegister, R.id.edit_student_number, "2014210010");
        type(mRegister, R.id.edit_password, "portal1");
        click(mRegister, R.id.btn_sure);
        assertEquals(string(R.string.name_should_more_than_two), lastToast());

        type(mRegister, R.id.edit_name, "王小明");
        // A 4-character password and "portal_1" are both refused with the same toast. No
        // awaitPortal call is needed, so the refusal comes before any portal answer.
        type(mRegister, R.id.edit_password, "port");
        click(mRegister, R.id.btn_sure);
        assertEquals(string(R.string.password_should_more_than_two), lastToast());
        type(mRegister, R.id.edit_password, "portal_1");
        click(mRegister, R.id.btn_sure);
        assertEquals(string(R.string.password_should_more_than_two), lastToast());

        // Another account already holds 2014210011, so that student number is refused as taken.
        signUp("2014210011", "secret1", "赵六", "13900000011", "武汉大学");
        type(mRegister, R.id.edit_student_number, "2014210011");
        type(mRegister, R.id.edit_password, "portal1");
        click(mRegister, R.id.btn_sure);
        assertEquals(string(R.string.your_stu_num_exist), lastToast());

        type(mRegister, R.id.edit_student_number, "2014210010");
        type(mRegister, R.id.edit_password, "wrong12");
        click(mRegister, R.id.btn_sure);
        // A wrong portal password is rejected by the portal, so the test must wait for its answer.
        // The phone step must not appear.
        awaitPortal();
        assertEquals(string(R.string.please_check_stu_num_or_pass), lastToast());
        assertNull(mRegister.findViewById(R.id.lly_provecode));
    }

    @Test
    public void registeredPhoneAndWrongCodeAreRefused() {
        signUp("2014210012", "secret1", "赵六", "13900000012", "武汉大学");
        // Gender position 4 is used here only to pass the first step.
        passPortal("王小明", 4, "2014210010", "portal1");
        // A phone already used by an account is refused before any code is sent.
        type(mRegister, R.id.edit_phone_number, "13900000012");
        click(mRegister, R.id.btn_send_prove_code);
        assertEquals(string(R.string.phone_number_has_registered), lastToast());

        String code = requestCode("13900000013");
        // Picks a six-digit code certain to differ from the real one: "111111" if the real code
        // happens to be "000000", otherwise "000000".
        type(mRegister, R.id.edit_prove_code, code.equals("000000") ? "111111" : "000000");
        click(mRegister, R.id.btn_register);
        assertEquals(string(R.string.please_check_your_network), lastToast());
        assertNull(nextStarted(mRegister));
        // A refused code must leave no _User row behind.
        assertTrue(find("_User", "username", "2014210010").isEmpty());
    }

    @Test
    public void theWaitingDialogStaysUntilThePortalAnswers() throws Exception {
        // The socket is bound to a free loopback port with backlog 1 and never accepts or answers,
        // so the portal request just hangs while the dialog is checked.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            type(mRegister, R.id.edit_name, "王小明");
            type(mRegister, R.id.edit_student_number, "2014210010");
            type(mRegister, R.id.edit_password, "portal1");
            click(mRegister, R.id.btn_sure);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        awaitPortal();
        assertEquals(string(R.string.please_check_your_network), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aRecreatedRegisterScreenShowsItsForm() {
        // The form must still be present when the activity is restored instead of freshly created.
        assertNotNull(restore(RegisterActivity.class, null).findViewById(R.id.edit_name));
    }

    /** Fills the first step and waits for the portal's answer to open the phone step. */
    private void passPortal(String name, int gender, String stuNum, String password) {
        type(mRegister, R.id.edit_name, name);
        ((Spinner) mRegister.findViewById(R.id.spi_gender)).setSelection(gender);
        ((Spinner) mRegister.findViewById(R.id.spi_school)).setSelection(1);
        type(mRegister, R.id.edit_student_number, stuNum);
        type(mRegister, R.id.edit_password, password);
        click(mRegister, R.id.btn_sure);
        // Waits for the portal; the phone-code section appearing proves the first step passed.
        awaitPortal();
        assertNotNull(mRegister.findViewById(R.id.lly_provecode));
    }

    /** Volley answers on its own threads: wait real time in small steps until a result shows. */
    private void awaitPortal() {
        // Waiting ends when the phone step appears, when the latest toast differs from this
        // snapshot (null included), or after 200 rounds of 50 ms, about 10 s.
        String before = lastToast();
        for (int i = 0; i < 200 && mRegister.findViewById(R.id.lly_provecode) == null
                && (before == null ? lastToast() == null : before.equals(lastToast())); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the main looper so the response posted from Volley's threads is applied to the
            // views.
            idle();
        }
    }

    /** Asks for an SMS code for a new phone and reads it as the phone would receive it. */
    private String requestCode(String phone) {
        // Clears the log so the last AVOSCloud-SMS line belongs to this request.
        ShadowLog.clear();
        type(mRegister, R.id.edit_phone_number, phone);
        click(mRegister, R.id.btn_send_prove_code);
        assertEquals(string(R.string.send_successfully), lastToast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVOSCloud-SMS");
        String line = logs.get(logs.size() - 1).msg;
        assertTrue(line.contains(phone));
        // The backend's log line ends with the zero-padded six-digit code, so the last six
        // characters are the code, for example "…13900000010: 042517" gives "042517".
        return line.substring(line.length() - 6);
    }

    private static String string(int id) {
        return App.getContext().getString(id);
    }
}
