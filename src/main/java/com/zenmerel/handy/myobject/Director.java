/*
 * Employee subclass adding a private mTransportAllowance field with no accessors.
 */
package com.zenmerel.handy.myobject;

public class Director extends Employee {

    private String mTransportAllowance;

}
