/*
 * Provides the one shared list of robbed bills, created once through the BillsList registry.
 */
package com.zenmerel.handy.data;

public class MyRobBillsList extends BillsList {
    protected MyRobBillsList() {
    }

    public static MyRobBillsList getInstance() {
        return (MyRobBillsList) MyRobBillsList.getBillsListInstance(MyRobBillsList.class.getName());
    }
}
