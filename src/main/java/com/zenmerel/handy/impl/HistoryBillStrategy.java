package com.zenmerel.handy.impl;

import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.zenmerel.handy.dao.BillStrategy;
import com.zenmerel.handy.data.HistoryBillsList;
import com.zenmerel.handy.object.Bill;
import com.zenmerel.handy.object.User;
import com.zenmerel.handy.utils.DataTranslateUtils;
import com.zenmerel.handy.utils.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in user's history into HistoryBillsList: the Tasks they published or picked that
 * are finished ("period_3") or cancelled ("period_5"), newest first, with each publisher's name,
 * phone and portrait. The handler then gets 1042, or 1043 when the Task query fails.
 */
public class HistoryBillStrategy implements BillStrategy {

    private static final int LOAD_SUCCESSFULLY = 1042;
    private static final int LOAD_FAILED = 1043;
    /**
     * BillsList sort code for newest created first.
     */
    private static final int SORT_BY_DEFAULT = 1041;
    private static final String PERIOD_THREE = "period_3";
    private static final String PERIOD_FIVE = "period_5";

    /**
     * todo is not used: the history has no filter or sort options.
     */
    @Override
    public void getBills(final Handler handler, String[] todo) {
        String stuNum = User.getInstance().getUserName();
        if (stuNum == null) {
            // The username holds the student number; before a full user load only the latter
            // may be set.
            stuNum = User.getInstance().getStuNumber();
        }

        // (published by me OR picked by me) AND (period_3 OR period_5), as four OR-ed queries.
        List<AVQuery<AVObject>> queries = new ArrayList<>();
        for (String role : new String[]{"publisher_stu_num", "pick_one_stu_num"}) {
            for (String status : new String[]{PERIOD_THREE, PERIOD_FIVE}) {
                AVQuery<AVObject> avQuery = new AVQuery<>("Task");
                avQuery.whereEqualTo(role, stuNum);
                avQuery.whereEqualTo("completion_status", status);
                queries.add(avQuery);
            }
        }

        AVQuery<AVObject> historyQuery = AVQuery.or(queries);
        historyQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    // Collected apart and swapped into the shared list only when complete, so a
                    // list shown by an adapter does not change before it is told to refresh.
                    List<Bill> bills = new ArrayList<>();
                    if (list != null) {
                        for (AVObject avObject : list) {
                            bills.add(DataTranslateUtils.avObject2Bill(avObject, null));
                        }
                    }
                    loadPublishers(handler, bills);
                } else {
                    Log.e("HistoryBillStrategyErr", e.getMessage() + "===" + e.getCode());
                    HandlerUtils.sendMessege(handler, LOAD_FAILED);
                }
            }
        });
    }

    /**
     * Fills publisher details from _User (username = student number). The bills are already loaded,
     * so a failure here is only logged and the list is still reported as loaded.
     */
    private void loadPublishers(final Handler handler, final List<Bill> billsList) {
        List<String> publishers = new ArrayList<>();
        for (Bill bill : billsList) {
            if (bill.getPublisherStuNum() != null && !publishers.contains(bill.getPublisherStuNum())) {
                publishers.add(bill.getPublisherStuNum());
            }
        }
        if (publishers.size() == 0) {
            refillAndNotify(handler, billsList);
            return;
        }

        List<AVQuery<AVObject>> queries = new ArrayList<>();
        for (String publisher : publishers) {
            AVQuery<AVObject> avQuery = new AVQuery<>("_User");
            avQuery.whereEqualTo("username", publisher);
            queries.add(avQuery);
        }
        AVQuery<AVObject> userQuery = AVQuery.or(queries);
        userQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null && list != null) {
                    for (AVObject avObject : list) {
                        Object username = avObject.get("username");
                        for (Bill bill : billsList) {
                            if (username != null && username.equals(bill.getPublisherStuNum())) {
                                fillPublisher(bill, avObject);
                            }
                        }
                    }
                } else if (e != null) {
                    Log.e("HistoryBillStrategyUser", e.getMessage() + "===" + e.getCode());
                }
                refillAndNotify(handler, billsList);
            }
        });
    }

    /**
     * Replaces the shared history with the loaded bills, newest first, then sends 1042.
     */
    private void refillAndNotify(Handler handler, List<Bill> bills) {
        HistoryBillsList billsList = HistoryBillsList.getInstance();
        billsList.clear();
        billsList.addAll(bills);
        billsList.setSortType(SORT_BY_DEFAULT);
        billsList.sort();
        HandlerUtils.sendMessege(handler, LOAD_SUCCESSFULLY);
    }

    /**
     * Same fields HistoryBillAdapter fills: the nickname when set, else the name.
     */
    private void fillPublisher(Bill bill, AVObject avObject) {
        if (avObject.get("nickname") != null && !avObject.get("nickname").equals(""))
            bill.setPublisherName((String) avObject.get("nickname"));
        else
            bill.setPublisherName((String) avObject.get("name"));
        bill.setPublisherPhone((String) avObject.get("phone"));
        bill.setPublisherInstallationId((String) avObject.get("installation_id"));
        bill.setUserHelper((AVObject) avObject.get("user_helper"));
        AVFile portrait = avObject.getAVFile("head_portrait");
        if (portrait != null) {
            bill.setPortraitUrl(portrait.getUrl());
        }
    }

    @Override
    public List<Bill> getBillsList() {
        return HistoryBillsList.getInstance();
    }

    @Override
    public void clearBillsList() {
        HistoryBillsList.getInstance().clear();
    }
}
