/*
 * Routes a notification broadcast to a screen. When ImClientManager has no client, it opens the
 * login screen; otherwise it opens the chat screen with all of the broadcast's extras. Both paths
 * add FLAG_ACTIVITY_NEW_TASK, because a receiver's context is not an activity.
 */
package com.zenmerel.handy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenmerel.handy.activity.ImActivity;
import com.zenmerel.handy.activity.LoginActivity;
import com.zenmerel.handy.utils.ImClientManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ImClientManager.getInstance().getClient() == null) {
            gotoLoginActivity(context);
        } else {
            Log.e("d", intent.toString());
            gotoImActivity(context, intent);
        }
    }


    private void gotoLoginActivity(Context context) {
        Intent startActityIntent = new Intent(context, LoginActivity.class);
        // Android requires this flag to start an activity from a context that is not an activity.
        startActityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startActityIntent);
    }

    private void gotoImActivity(Context context, Intent intent) {
        Intent startActityIntent = new Intent(context, ImActivity.class);
        startActityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActityIntent.putExtra("member_id", intent.getStringExtra("member_id"));
        // Copies every extra, so the member_id put above is set again from the same bundle.
        startActityIntent.putExtras(intent.getExtras());
        context.startActivity(startActityIntent);
    }
}
