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
import com.zenmerel.handy.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the signed-in user's history into HistoryBillsList: the Tasks they published or picked that
 * are finished ("period_3") or cancelled ("period_5"), newest first (HistoryBillAdapter fills in each
 * publisher). The handler then gets LOAD_BILL_SUCCESSFULLY_HISTORY_BILL, or
 * LOAD_BILL_FAILED_HISTORY_BILL when the query fails.
 */
public class HistoryBillStrategy implements BillStrategy {

    /**
     * todo is not used: the history has no filter or sort options.
     */
    @Override
    public void getBills(final Handler handler, String[] todo) {
        // The username doubles as the student number, which is what publisher_stu_num and
        // pick_one_stu_num hold.
        String stuNum = User.getInstance().getUserName();

        // (published by me OR picked by me) AND (period_3 OR period_5), as four OR-ed queries.
        List<AVQuery<AVObject>> queries = new ArrayList<>();
        for (String role : new String[]{"publisher_stu_num", "pick_one_stu_num"}) {
            for (String status : new String[]{StringUtils.PERIOD_THREE, StringUtils.PERIOD_FIVE}) {
                // All sub-queries must target the same class for AVQuery.or to combine them.
                AVQuery<AVObject> avQuery = new AVQuery<>("Task");
                avQuery.whereEqualTo(role, stuNum);
                avQuery.whereEqualTo("completion_status", status);
                queries.add(avQuery);
            }
        }

        // No limit is set, so the backend's default result limit applies.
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
                    // Reset so the history always uses the default order, whatever sort the shared
                    // list had before.
                    billsList.setSortType(StringUtils.SORT_TYPE_DEFAULT);
                    billsList.sort();
                    HandlerUtils.sendMessege(handler, StringUtils.LOAD_BILL_SUCCESSFULLY_HISTORY_BILL);
                } else {
                    Log.e("HistoryBillStrategyErr", e.getMessage() + "===" + e.getCode());
                    // On failure the list keeps its previous content.
                    HandlerUtils.sendMessege(handler, StringUtils.LOAD_BILL_FAILED_HISTORY_BILL);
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
