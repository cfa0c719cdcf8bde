/*
 * Employee subclass adding a private mDepartment field with no accessors.
 */
package com.zenmerel.handy.myobject;

public class Manager extends Employee {

    private String mDepartment;

}
