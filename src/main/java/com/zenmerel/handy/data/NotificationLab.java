package com.zenmerel.handy.data;

import com.zenmerel.handy.object.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shared list of the signed-in user's notices. The list object is never replaced: clearing and
 * reversing work in place, so references held by adapters stay valid.
 */
public class NotificationLab {

    private static NotificationLab sNotificationLab;

    private final List<Notification> mNotificationList = new ArrayList<>();

    private NotificationLab() {
    }

    /**
     * Synchronized so two threads cannot each create an instance.
     */
    public static synchronized NotificationLab getInstance() {
        if (sNotificationLab == null) {
            sNotificationLab = new NotificationLab();
        }
        return sNotificationLab;
    }

    public List<Notification> getNotificationList() {
        // This is the live list, not a copy; changes by callers show in the lab.
        return mNotificationList;
    }

    public void addNotification(Notification notification) {
        mNotificationList.add(notification);
    }

    public void clearList() {
        mNotificationList.clear();
    }

    /**
     * The stored array is oldest first; reversing it puts the newest notice at index 0.
     */
    public void reverseList() {
        // Reversing is its own undo: calling it twice restores the original order.
        Collections.reverse(mNotificationList);
    }
}
