// Stand-in for the old Bmob pay SDK's com.bmob.pay.tool.BmobPay (not on Maven Central): billing that
// stays unpaid (order id, then fail 6001) unless a test calls setPaidForTest(true).
package com.bmob.pay.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BmobPay {
    /** Fail code of an interrupted / cancelled payment. */
    public static final int CODE_INTERRUPTED = 6001;
    private static volatile boolean sPaid;
    private static String sAppId;

    public BmobPay(Activity activity) {
    }

    /** Takes the app id; also puts both Bmob billing stand-ins back to unpaid. */
    public static void init(Context context, String appId) {
        sAppId = appId;
        sPaid = false;
        c.b.BP.setPaidForTest(false);
    }

    /** Test hook: true makes every later pay succeed. Default false. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * price and productName are ignored in this stub, unlike the Bmob SDK, which bills them.
     */
    public void pay(double price, String productName, final PayListener listener) {
        final String orderId = UUID.randomUUID().toString().replace("-", "");
        final boolean paid = sPaid;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.orderId(orderId));
        handler.post(() -> {
            if (paid) listener.succeed();
            else listener.fail(CODE_INTERRUPTED, "payment interrupted");
        });
    }
}
