// Stand-in for the new Bmob pay SDK's c.b.BP (not on Maven Central): billing that stays unpaid
// (order id, then fail 6001; query "NOTPAY") unless a test calls setPaidForTest(true).
package c.b;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BP {
    /** Fail code of an interrupted / cancelled payment. */
    public static final int CODE_INTERRUPTED = 6001;
    private static final Map<String, Boolean> ORDERS = new ConcurrentHashMap<>();
    private static volatile boolean sPaid;
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
        sPaid = false;
    }

    /** Test hook: true makes every later pay succeed and every query answer "SUCCESS". Default false. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * The title, description, price and alipay flag are ignored here; the Bmob SDK uses them to
     * start a real payment.
     */
    public static void pay(Activity activity, String title, String description, double price,
                           boolean alipay, final PListener listener) {
        final String orderId = UUID.randomUUID().toString().replace("-", "");
        final boolean paid = sPaid;
        ORDERS.put(orderId, paid);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.orderId(orderId));
        handler.post(() -> {
            if (paid) listener.succeed();
            else listener.fail(CODE_INTERRUPTED, "payment interrupted");
        });
    }

    /** Answers "SUCCESS" for a paid order (or while the test says paid), else "NOTPAY". */
    public static void query(Context context, String orderId, final QListener listener) {
        final String status = sPaid || Boolean.TRUE.equals(ORDERS.get(orderId)) ? "SUCCESS" : "NOTPAY";
        new Handler(Looper.getMainLooper()).post(() -> listener.succeed(status));
    }
}
