/*
 * Loads "Task" rows through the AVOS cloud query API, turns each row into a Bill and appends it to
 * one of four static lists chosen by a target-fragment code. getBills builds the query from its
 * flags and fetches in the background. When the fetch ends, it sends the caller's Handler a
 * message whose what field is a success or failure code. The caller then reads the rows through
 * getmBillsList and empties the list with clearBillsList before a reload, since the lists are
 * shared by every caller for the life of the process.
 */
package com.zenmerel.handy.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.zenmerel.handy.myobject.Bill;
import com.zenmerel.handy.object.User;

import java.util.ArrayList;
import java.util.List;

public class GetBillsUtils {
    // callback what for findInBackground
    private static final int LOAD_SUCCESSFULLY = 100;
    private static final int LOAD_FAILED = 101;

    // target fragment
    private static final int ROB_CENTER_FRAGMENT = 10;
    private static final int MY_ROB_FRAGMENT = 11;
    private static final int HISTORY_TASK_FRAGMENT = 12;
    private static final int MY_BILL_FRAGMENT = 13;

    // bills list
    private static List<Bill> mBillsListRobBill = new ArrayList<>();
    private static List<Bill> mBillsListMyRobBill = new ArrayList<>();
    private static List<Bill> mBillsListHistoryTask = new ArrayList<>();
    private static List<Bill> mBillsListMyBill = new ArrayList<>();

    /**
     * With historyOrNot false, myselfOrNot and pickerOrNot each add an equality filter on the
     * current student number, so both together require the student to be publisher and picker.
     * currentPage is read only when queryLimit is true on that path, and must then parse as an
     * integer.
     */
    public static void getBills(final int targetFragment,
                                final Handler handler,
                                final boolean myselfOrNot,
                                final boolean pickerOrNot,
                                final boolean historyOrNot,
                                final String billStatus,
                                final boolean queryLimit,
                                String currentPage) {

        AVQuery<AVObject> avQuery;
        if (!historyOrNot) {
            avQuery = new AVQuery<>("Task");
            if (myselfOrNot) {
                avQuery.whereEqualTo("publisher_stu_num", User.getInstance().getStuNumber());
            }
            if (pickerOrNot) {
                avQuery.whereEqualTo("pick_one_stu_num", User.getInstance().getStuNumber());
            }
            // billStatus is matched exactly for three codes, but for MY_BILL_FRAGMENT rows in that
            // status are excluded instead.
            if (targetFragment != MY_BILL_FRAGMENT) {
                avQuery.whereEqualTo("completion_status", billStatus);
            } else {
                avQuery.whereNotEqualTo("completion_status", billStatus);
            }

            // Pages hold 20 rows. A currentPage of "3" skips (3 - 1) * 20 = 40 rows and fetches
            // rows 41 to 60 in createdAt order, and "1" skips none. A non-numeric string throws
            // NumberFormatException here, before any fetch.
            if (queryLimit) {
                avQuery.setLimit(20);
                avQuery.setSkip((Integer.valueOf(currentPage) - 1) * 20);
            }
        } else {
            // History joins tasks the student published with tasks the student picked up, using
            // OR. The status filter on the combined query applies to both branches, and this path
            // sets no limit or skip, so queryLimit, currentPage, myselfOrNot and pickerOrNot have
            // no effect.
            AVQuery<AVObject> avQuery1 = AVQuery.getQuery("Task");
            avQuery1.whereEqualTo("publisher_stu_num", User.getInstance().getStuNumber());
            AVQuery<AVObject> avQuery2 = AVQuery.getQuery("Task");
            avQuery2.whereEqualTo("pick_one_stu_num", User.getInstance().getStuNumber());
            List<AVQuery<AVObject>> queries = new ArrayList<>();
            queries.add(avQuery1);
            queries.add(avQuery2);
            avQuery = AVQuery.or(queries);
            avQuery.whereEqualTo("completion_status", billStatus);
        }

        // The head insertion below relies on this ascending order to leave each list newest first.
        avQuery.orderByAscending("createdAt");
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Only what is set, so the Handler learns success or failure but receives no rows
                // or error detail and must read the list itself.
                Message message = new Message();
                if (e == null) {
                    for (AVObject pojo : list) {
                        Bill bill = new Bill();
                        bill.setPublisherStuNum((String) pojo.get("publisher_stu_num"));
                        bill.setReceiverName((String) pojo.get("receiver_name"));
                        bill.setReceivePosition((String) pojo.get("receive_position"));
                        bill.setReceiverPhone((String) pojo.get("receiver_phone"));
                        bill.setTaskDetail((String) pojo.get("task_detail"));
                        bill.setExpressName((String) pojo.get("express_name"));
                        bill.setTimeFrom((String) pojo.get("time_from"));
                        bill.setTimeEnd((String) pojo.get("time_end"));
                        bill.setPrice((String) pojo.get("price"));
                        bill.setObjectId(pojo.getObjectId());
                        bill.setDealCode((String) pojo.get("deal_code"));
                        bill.setStatus((String) pojo.get("completion_status"));
                        bill.setPickerStuNum((String) pojo.get("pick_one_stu_num"));
                        bill.setCreateAtTime(pojo.getDate("createdAt"));
                        // The finish time is the row's updatedAt, so any later change to the row
                        // moves it, not only completion.
                        bill.setFinishAtTime(pojo.getDate("updatedAt"));

                        if (targetFragment == ROB_CENTER_FRAGMENT) {
                            // Each row of this createdAt ascending query goes to the head, so the
                            // list stays newest first, a later page included. Results are added,
                            // never replaced, so the caller must call clearBillsList before a
                            // reload. Otherwise earlier pages stay in the list, and a repeated page
                            // shows up twice.
                            mBillsListRobBill.add(0, bill);
                        } else if (targetFragment == MY_ROB_FRAGMENT) {
                            mBillsListMyRobBill.add(0, bill);
                        } else if (targetFragment == HISTORY_TASK_FRAGMENT) {
                            mBillsListHistoryTask.add(0, bill);
                        } else if (targetFragment == MY_BILL_FRAGMENT) {
                            mBillsListMyBill.add(0, bill);
                        }
                    }

                    // Success is reported even when no rows came back, or when the target code
                    // matched no list.
                    message.what = LOAD_SUCCESSFULLY;
                } else {
                    Log.e("GetBillsUtilsError", e.getMessage() + "===" + e.getCode());
                    message.what = LOAD_FAILED;
                }
                // Exactly one message is sent per fetch, on either branch.
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Any code other than the four returns a new empty list, never null.
     */
    public static List<Bill> getmBillsList(int targetFragment) {
        List<Bill> mBillsList = new ArrayList<>();
        if (targetFragment == ROB_CENTER_FRAGMENT) {
            // The list is already newest first, so every call gives the same order. Returns the
            // live static list, not a copy, so the caller's list changes with later fetches and
            // clears.
            mBillsList = mBillsListRobBill;
        } else if (targetFragment == MY_ROB_FRAGMENT) {
            mBillsList = mBillsListMyRobBill;
        } else if (targetFragment == HISTORY_TASK_FRAGMENT) {
            mBillsList = mBillsListHistoryTask;
        } else if (targetFragment == MY_BILL_FRAGMENT) {
            mBillsList = mBillsListMyBill;
        }

        return mBillsList;
    }

    /**
     * Empties only the list for that code, and an unknown code does nothing. A fetch still pending
     * when this runs will add its rows afterwards.
     */
    public static void clearBillsList(int targetFragment) {
        if (targetFragment == ROB_CENTER_FRAGMENT) {
            mBillsListRobBill.clear();
        } else if (targetFragment == MY_ROB_FRAGMENT) {
            mBillsListMyRobBill.clear();
        } else if (targetFragment == HISTORY_TASK_FRAGMENT) {
            mBillsListHistoryTask.clear();
        } else if (targetFragment == MY_BILL_FRAGMENT) {
            mBillsListMyBill.clear();
        }
    }

}
