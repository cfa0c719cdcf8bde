package com.zenmerel.handy.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.zenmerel.handy.R;

import dmax.dialog.SpotsDialog;

/**
 * One shared waiting dialog; showing a new one first dismisses the previous one.
 */
public class ProgressBarUtils {

    /**
     * Static, so the dialog and its activity context are held until dismissed.
     */
    private static AlertDialog mDialog;

    public static void showDialog(Context context) {
        dismissDialog();
        mDialog = new SpotsDialog(context, context.getString(R.string.waiting));
        mDialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public static void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even when not showing, so the next dismiss does nothing.
            mDialog = null;
        }
    }
}
