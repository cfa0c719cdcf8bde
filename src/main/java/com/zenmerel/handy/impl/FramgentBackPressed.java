/*
 * Single-method callback contract that forwards a back press to an implementing object.
 */
package com.zenmerel.handy.impl;

public interface FramgentBackPressed {

    void onBackPressed();

}
