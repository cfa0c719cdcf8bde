/*
 * Contract for a bill source: a fetch taking a Handler and strings, plus reading and clearing its
 * list.
 */
package com.zenmerel.handy.dao;

import android.os.Handler;

import com.zenmerel.handy.object.Bill;

import java.util.List;

public interface BillStrategy {
    void getBills(Handler handler, String[] todo);
    List<Bill> getBillsList();
    void clearBillsList();
}
