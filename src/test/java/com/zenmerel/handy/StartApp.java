/*
 * Walks one full session, both halves inside the single start() test. Each screen change goes
 * through follow(), which takes the intent the current activity queued and builds that activity as
 * the system would. show() prints and screenshots the screen, using mScreen and mToast, which
 * persist across its calls. The register step needs its portal check answered: that check runs off
 * the main thread, so waitFor polls with real sleeps. The proxy properties route this JVM's plain
 * HTTP to a local PortalServer only while that check runs.
 */
package com.zenmerel.handy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.zenmerel.handy.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import portal.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on the host: Robolectric creates App and the manifest's launcher activity as a
 * device would, against the stand-ins in stubs/, and prints what each screen shows (screenshots go
 * to target/screens/). It goes guide -> register (portal and SMS stand-ins) -> main, then signs
 * out and starts again: welcome -> login -> main with the account it registered.
 * Run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends HandyTestBase {

    /**
     * The account typed at registration and typed again at the second sign-in, so the second half
     * only works if registration saved these values.
     */
    private static final String STU_NUM = "2016210001";
    private static final String PASSWORD = "secret123";
    private static final String PHONE = "13800138000";
    /**
     * Counts show() calls. The count numbers both the printed heading and the screenshot file
     * name, so the files sort in the order the screens were visited.
     */
    private int mScreen;
    /**
     * The toast text seen by the previous show(). lastToast keeps returning the newest toast on
     * later screens too, so a toast is printed only when it differs from this one.
     */
    private String mToast;

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        show(welcome);
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_guide);
        // Passing false sets the third page at once rather than through a scroll animation; the
        // idle that follows lets it settle before the start button is clicked.
        pager.setCurrentItem(2, false);
        idle();
        show(welcome);
        click(welcome, R.id.guide_btn_start_now);

        Activity login = follow(welcome);
        show(login);
        click(login, R.id.btn_to_register);
        Activity register = follow(login);
        type(register, R.id.edit_name, "张三");
        type(register, R.id.edit_student_number, STU_NUM);
        type(register, R.id.edit_password, PASSWORD);
        show(register);
        PortalServer portal = PortalServer.start(STU_NUM, PASSWORD);
        // Sends plain HTTP from this JVM through the local portal server for the register check.
        // The finally block stops the server and clears both properties even if the wait throws,
        // so later requests go direct.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
        try {
            click(register, R.id.btn_sure);
            // The verification-code section only exists once the portal check has answered, so its
            // presence is what the wait looks for.
            waitFor(register, R.id.lly_provecode);
        } finally {
            portal.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        type(register, R.id.edit_phone_number, PHONE);
        click(register, R.id.btn_send_prove_code);
        // The code is read from the log entries written under this tag: the last entry is the
        // newest send, and the message's final six characters are taken as the code.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("AVOSCloud-SMS");
        String message = sms.get(sms.size() - 1).msg;
        type(register, R.id.edit_prove_code, message.substring(message.length() - 6));
        show(register);
        click(register, R.id.btn_register);
        show(follow(register));

        AVUser.logOut();
        System.out.println("-- signed out; starting the app again --");
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        show(welcome);
        // peek, unlike the getNextStartedActivity call inside follow, leaves the intent queued.
        // The loop gives the welcome screen up to 30 rounds of 100 ms real time to ask for its
        // next screen.
        for (int i = 0; i < 30 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        login = follow(welcome);
        type(login, R.id.edit_account, STU_NUM);
        type(login, R.id.edit_password, PASSWORD);
        show(login);
        click(login, R.id.btn_login);
        show(follow(login));
    }

    /** Starts the activity the given one asked for, as the system would. */
    private static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed only once; if nothing was started, classOf fails on the null intent.
        Intent intent = nextStarted(from);
        Activity next = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        idle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The unchecked cast holds because the intent names an activity. A missing class is
            // rethrown unchecked so the test stops there.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the portal check, which runs on Volley's own threads. */
    private static void waitFor(Activity activity, int id) throws InterruptedException {
        // Up to 100 rounds of 100 ms real sleep, about ten seconds, while the view is absent. Each
        // round drains the main looper so answers handed over from other threads run; the final
        // idle settles whatever the answer posted.
        for (int i = 0; i < 100 && activity.findViewById(id) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    /** Prints the texts on screen and saves a screenshot. */
    private void show(Activity activity) throws Exception {
        mScreen++;
        System.out.println("== screen " + mScreen + ": " + activity.getClass().getSimpleName() + " ==");
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the laid-out decor view's size, so show() is only called on an activity
        // that has been through setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, mScreen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String toast = lastToast();
        if (toast != null && !toast.equals(mToast)) {
            System.out.println("   (toast: " + toast + ")");
        }
        mToast = toast;
    }

    private static void print(View view) {
        // A view that is hidden or has no visible area is skipped together with its whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets; any other TextView prints its text,
            // and blank results are dropped.
            String shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText().toString() : "[" + text.getHint() + "]";
            if (shown.trim().length() > 0) {
                System.out.println("   " + shown.replace('\n', ' '));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
