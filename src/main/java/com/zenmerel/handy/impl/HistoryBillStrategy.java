package com.zenmerel.handy.impl;

import android.os.Handler;
import android.util.Log;

import com.avos.avoscloud.AVException;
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
 * are finished ("period_3") or cancelled ("period_5"), newest first (HistoryBillAdapter fills in each
 * publisher). The handler then gets 1042, or 1043 when the query fails.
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
                    // Refilled only once loaded, so a list shown by an adapter does not change
                    // before it is told to refresh.
                    HistoryBillsList billsList = HistoryBillsList.getInstance();
                    billsList.clear();
                    for (AVObject avObject : list) {
                        billsList.add(DataTranslateUtils.avObject2Bill(avObject, null));
                    }
                    billsList.setSortType(SORT_BY_DEFAULT);
                    billsList.sort();
                    HandlerUtils.sendMessege(handler, LOAD_SUCCESSFULLY);
                } else {
                    Log.e("HistoryBillStrategyErr", e.getMessage() + "===" + e.getCode());
                    HandlerUtils.sendMessege(handler, LOAD_FAILED);
                }
            }
        });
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
