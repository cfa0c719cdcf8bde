package com.zenmerel.handy.utils;

import android.os.Handler;
import android.os.Message;

public class HandlerUtils {

    /**
     * Sends a message carrying only the what code; a null handler is ignored.
     */
    public static void sendMessege(Handler handler, int what) {
        if (handler != null) {
            Message message = new Message();
            message.what = what;
            // Handled on the handler's own thread, so callers may send from background callbacks.
            handler.sendMessage(message);
        }
    }
}
