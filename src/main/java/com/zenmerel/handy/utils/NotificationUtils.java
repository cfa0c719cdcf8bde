/*
 * Shows local status-bar notifications, keeps NotificationLab's in-memory list in step with the
 * current user's helper object, and sends push messages about bills. A push is a chain of
 * background callbacks: startPushTransaction sends it, getUserHelper fetches the bill's helper
 * object, and saveToUserHelper appends a record to its "notification" array and saves it. Each
 * stage reports to the caller's Handler through HandlerUtils. startGetNotificationTransaction
 * reads the same array back into NotificationLab. A static tag list records tags for which
 * isShowNotification answers false.
 */
package com.zenmerel.handy.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SendCallback;
import com.avos.avospush.notification.NotificationCompat;
import com.zenmerel.handy.R;
import com.zenmerel.handy.data.NotificationLab;
import com.zenmerel.handy.object.Bill;
import com.zenmerel.handy.object.User;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zenmerel.handy.utils.StringUtils.*;

public class NotificationUtils {

    /**
     * addTag skips duplicates, so each tag is held at most once and a single removeTag call clears
     * it.
     */
    private static List<String> notificationTagList = new LinkedList<>();

    public static void addTag(String tag) {
        if (!notificationTagList.contains(tag))
            notificationTagList.add(tag);
    }

    public static void removeTag(String tag) {
        notificationTagList.remove(tag);
    }

    /**
     * showNotification never checks this, so callers must check before showing.
     */
    public static boolean isShowNotification(String tag) {
        return !notificationTagList.contains(tag);
    }

    /**
     * The id is random unless the extras carry a "phone" string, in which case phone2Id derives
     * it; a later notification for the same phone then reuses the id and replaces the earlier one.
     */
    public static void showNotification(Context mContext, String title, String content, String voiceName, Intent intent) {
        intent.setFlags(0);

        int notificationId = new Random().nextInt();
        if ((intent.getExtras() != null) && (intent.getExtras().getString("phone") != null)) {
            notificationId = phone2Id(intent.getExtras().getString("phone"));
        }

        // Delivered as a broadcast rather than starting an activity; an existing PendingIntent
        // with this request code takes the new intent's extras.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_sms_white_24dp)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentIntent(mPendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentText(content);

        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = mBuilder.build();

        // A null or blank voiceName keeps the default sound set above; otherwise it is appended to
        // the android.resource scheme, so it must hold the rest of that URI.
        if ((voiceName != null) && (voiceName.trim().length() > 0)) {
            notification.sound = Uri.parse("android.resource://" + voiceName);
        }

        mNotificationManager.notify(notificationId, notification);

    }

    /**
     * Drops the characters at indices 3 to 6 and parses the rest as an int: "13812345678" keeps
     * "138" and "5678", giving 1385678. An empty result, a non-digit character or a value past the
     * int range makes Integer.valueOf throw NumberFormatException.
     */
    private static int phone2Id(String phone) {
        char[] parray = phone.toCharArray();
        String id = "";

        for (int i = 0; i < parray.length; i++) {
            if ((i >= 3) && (i <= 6)) {
            } else {
                id += String.valueOf(parray[i]);
            }
        }

        return Integer.valueOf(id);
    }

    /**
     * Reads only the local cache filled by startGetNotificationTransaction; an empty list gives
     * false.
     */
    public static boolean isExistNoRead(){
        boolean isExist = false;
        List<com.zenmerel.handy.object.Notification> notificationList = NotificationLab.getInstance().getNotificationList();
        if (notificationList.size() != 0) {
            for (com.zenmerel.handy.object.Notification notification : notificationList) {
                if (!notification.isRead()) {
                    isExist = true;
                    break;
                }
            }
        }

        return isExist;
    }

    public static void startGetNotificationTransaction() {
        startGetNotificationTransaction(null);
    }

    /**
     * The list is cleared before loading so repeated calls do not duplicate entries, and it is
     * reversed afterwards; saveToUserHelper appends new records at the array's end. A null handler
     * gets no result message, but errors are logged either way.
     */
    public static void startGetNotificationTransaction(final Handler mHandler) {

        User.getInstance().getUserHelper().fetchInBackground(new GetCallback<AVObject>() {

            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    NotificationLab.getInstance().clearList();
                    DataTranslateUtils.jsonArray2NotificationList(avObject.getJSONArray("notification"));
                    NotificationLab.getInstance().reverseList();
                    if (mHandler != null) {
                        HandlerUtils.sendMessege(mHandler, LOAD_NOTIFICATION_SUCCESSFULLY);
                    }
                } else {
                    Log.e("NotificationUtilsError", e.getMessage() + "===" + e.getCode());
                    if (mHandler != null) {
                        HandlerUtils.sendMessege(mHandler, LOAD_NOTIFICATION_FAILED);
                    }
                }
            }

        });
    }

    /**
     * Without an installation id or helper object, nothing is sent or stored and PUSH_SUCCESSFULLY
     * is reported directly. PUSH_TYPE_THREE never yields a success message on any path, only
     * PUSH_FAILED on errors.
     */
    public static void startPushTransaction(final Handler handler, final int pushType, final Bill bill) {
        if ((bill.getPublisherInstallationId() != null) && (bill.getUserHelper() != null)) {
            AVQuery<AVInstallation> pushQuery = AVInstallation.getQuery();
            pushQuery.whereEqualTo("installationId", bill.getPublisherInstallationId());
            AVPush.sendMessageInBackground(getMessege(pushType, bill.getPickOneName()), pushQuery, new SendCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        getUserHelper(handler, pushType, bill);
                    } else {
                        Log.e("NotiUtiSendError", e.getMessage() + "===" + e.getCode());
                        HandlerUtils.sendMessege(handler, PUSH_FAILED);
                    }
                }

            });
        } else {
            if (pushType != PUSH_TYPE_THREE) {
                HandlerUtils.sendMessege(handler, PUSH_SUCCESSFULLY);
            }
        }
    }

    /**
     * The helper is fetched fresh so the record is appended to the array as currently stored, not
     * to a local copy.
     */
    private static void getUserHelper(final Handler handler, final int pushType, final Bill bill) {
        bill.getUserHelper().fetchInBackground(new GetCallback<AVObject>() {

            @Override
            public void done(AVObject avObject, AVException e) {
                if (e == null) {
                    saveToUserHelper(handler, avObject, pushType, bill);
                } else {
                    Log.e("NotiUtiFetchError", e.getMessage() + "===" + e.getCode());
                    HandlerUtils.sendMessege(handler, PUSH_FAILED);
                }
            }
        });
    }


    private static void saveToUserHelper(final Handler handler, AVObject avObject, final int pushType, Bill bill) {
        JSONObject jsonObject = new JSONObject();
        try {
            // For PUSH_TYPE_THREE, "time" is the bill's end time as a number; for other types it
            // is the current time as a string. A JSONException is only printed, and the record is
            // still saved with the fields set before the error.
            jsonObject.put("alert", getMessege(pushType, bill.getPickOneName()));
            jsonObject.put("bill_id", bill.getObjectId());
            if (pushType != PUSH_TYPE_THREE) {
                jsonObject.put("time", String.valueOf(System.currentTimeMillis()));
            } else {
                jsonObject.put("time", bill.getTimeEnd().getTime());
            }
            jsonObject.put("type", pushType);
            jsonObject.put("is_read", false);
            jsonObject.put("bill_detail", bill.getTaskDetail());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = avObject.getJSONArray("notification");
        if (jsonArray != null) {
            jsonArray.put(jsonObject);
        } else {
            jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
        }

        // Written back so that a newly created array is attached before the save.
        avObject.put("notification", jsonArray);

        avObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    if (pushType != PUSH_TYPE_THREE) {
                        HandlerUtils.sendMessege(handler, PUSH_SUCCESSFULLY);
                    }
                } else {
                    Log.e("NotiUtiSaveError", e.getMessage() + "===" + e.getCode());
                    HandlerUtils.sendMessege(handler, PUSH_FAILED);
                }
            }
        });
    }


    /**
     * PUSH_TYPE_ONE fills the %1$s slot with name. Types two and three use fixed text and ignore
     * name. Any other type, including PUSH_TYPE_FOUR, gives null.
     */
    private static String getMessege(int type, String name) {
        String messege = null;

        switch (type) {
            case PUSH_TYPE_ONE:
                messege = String.format(PUSH_CONTENT_ONE, name);
                break;
            case PUSH_TYPE_TWO:
                messege = PUSH_CONTENT_TWO;
                break;
            case PUSH_TYPE_THREE:
                messege = PUSH_CONTENT_THREE;
                break;
            default:
                break;
        }

        return messege;
    }

    /**
     * Changes the entries in memory only; nothing here saves them to the helper object. A null or
     * empty list is left as is.
     */
    public static void setAllNotificationRead(List<com.zenmerel.handy.object.Notification> notificationList) {
        if ((notificationList != null) && (notificationList.size() != 0)) {
            for (com.zenmerel.handy.object.Notification notification : notificationList) {
                notification.setIsRead(true);
            }
        }
    }
}
