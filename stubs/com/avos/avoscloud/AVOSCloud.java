// Stand-in for the LeanCloud SDK (in-process backend): initialize starts an empty backend (no
// tables, users, current user, SMS codes, files or IM conversations). SMS codes are random six
// digits per phone, "delivered" as a log line (tag AVOSCloud-SMS, also on System.out) the way the
// phone would receive them, and checked by verifyCodeInBackground (wrong code: 603).
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.im.v2.ImServer;

import java.util.Locale;

public class AVOSCloud {
    public static void initialize(Context context, String applicationId, String clientKey) {
        Backend.reset(context);
        ImServer.reset();
    }

    /**
     * Empty here; in the LeanCloud SDK this clears its locally kept last-modified cache.
     */
    public static void clearLastModifyCache() {
    }

    public static void requestSMSCodeInBackground(final String phone, final RequestMobileCodeCallback callback) {
        Backend.async(() -> {
            String code = String.format(Locale.US, "%06d", Backend.random.nextInt(1000000));
            Backend.smsCodes.put(phone, code);
            String line = "SMS code for " + phone + ": " + code;
            Log.i("AVOSCloud-SMS", line);
            System.out.println(line);
            return null;
        }, (r, e) -> callback.done(e));
    }

    /** A code is good once: for the phone it was last sent to. */
    public static void verifyCodeInBackground(final String code, final String phone,
                                              final AVMobilePhoneVerifyCallback callback) {
        Backend.async(() -> {
            if (code == null || !code.equals(Backend.smsCodes.get(phone))) {
                throw new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.");
            }
            Backend.smsCodes.remove(phone);
            return null;
        }, (r, e) -> callback.done(e));
    }
}
