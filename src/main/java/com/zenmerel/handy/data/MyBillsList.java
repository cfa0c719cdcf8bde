/*
 * Provides the one shared list of the user's bills through the BillsList registry.
 */
package com.zenmerel.handy.data;

public class MyBillsList extends BillsList {
    protected MyBillsList() {

    }

    public static MyBillsList getInstance() {
        return (MyBillsList) MyBillsList.getBillsListInstance(MyBillsList.class.getName());
    }


}
