/*
 * Sets up the AVOSCloud, Bmob payment and Fresco libraries when the process's Application is
 * created, and keeps the application context in a static field for helpers called without one.
 * toast reads that context, while showDialog and dismissDialog share one static slot for the
 * progress dialog currently on screen.
 */
package com.zenmerel.handy.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import c.b.BP;

import com.avos.avoscloud.AVOSCloud;
import com.bmob.pay.tool.BmobPay;
import com.facebook.drawee.backends.pipeline.Fresco;

import dmax.dialog.SpotsDialog;

public class App extends Application {

    private static Context mAppContext;
    private static AlertDialog mAlertDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        AVOSCloud.initialize(this,
                "YOUR_AVOSCLOUD_APP_ID",
                "YOUR_AVOSCLOUD_APP_KEY");
        // Stored before the library calls below, which are given this context; getContext returns
        // null until onCreate has run.
        mAppContext = getApplicationContext();
        BmobPay.init(mAppContext, "YOUR_BMOB_APP_ID");
        BP.init(mAppContext, "YOUR_BMOB_APP_ID");
        Fresco.initialize(mAppContext);

    }

    public static Context getContext() {
        return mAppContext;
    }

    public static void toast(int value) {
        Toast.makeText(getContext(), value, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context context, int titleRes) {
        // The dialog is built on the caller's context, but its title string is resolved through
        // the application context.
        mAlertDialog = new SpotsDialog(context, mAppContext.getString(titleRes));
        mAlertDialog.show();
    }

    public static void dismissDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            // Not kept past its dismissal, so the activity it was shown from can be freed.
            mAlertDialog = null;
        }
    }

}
