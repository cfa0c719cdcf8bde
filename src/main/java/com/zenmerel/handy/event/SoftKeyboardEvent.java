package com.zenmerel.handy.event;

/**
 * Posted by SoftKeyboardLinearLayout on each measure pass.
 */
public class SoftKeyboardEvent {

    public boolean isKeyboardShown;
}
