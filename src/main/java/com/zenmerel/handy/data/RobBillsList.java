/*
 * Provides the one shared rob bill list through the BillsList registry, created on first request.
 */
package com.zenmerel.handy.data;

public class RobBillsList extends BillsList {

    protected RobBillsList() {

    }

    public static RobBillsList getInstance() {
        return (RobBillsList) RobBillsList.getBillsListInstance(RobBillsList.class.getName());
    }

}
