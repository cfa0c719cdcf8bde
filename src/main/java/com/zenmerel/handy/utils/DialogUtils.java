package com.zenmerel.handy.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.zenmerel.handy.R;

public class DialogUtils {

    /**
     * Shows a confirm dialog with "sure" and "cancel" buttons; the context must be an activity with
     * an AppCompat theme.
     */
    public static void showDialog(Context context, int titleId, int messageId,
                                  DialogInterface.OnClickListener sureListener,
                                  DialogInterface.OnClickListener cancelListener) {
        // Either listener may be null; both buttons close the dialog anyway. The dialog is not
        // returned, so callers cannot dismiss it themselves.
        new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.sure, sureListener)
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
    }
}
