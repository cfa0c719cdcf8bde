/*
 * Provides the one shared history bill list, created on first getInstance through the BillsList
 * registry.
 */
package com.zenmerel.handy.data;

public class HistoryBillsList extends BillsList {
    protected HistoryBillsList() {
    }

    public static HistoryBillsList getInstance() {
        return (HistoryBillsList) HistoryBillsList.getBillsListInstance(HistoryBillsList.class.getName());
    }
}
