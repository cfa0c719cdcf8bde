package com.zenmerel.handy.event;

/**
 * Posted by SoftKeyboardLinearLayout on a measure pass that changes its height.
 */
public class SoftKeyboardEvent {

    /**
     * Both growing and shrinking post an event, so subscribers must read this flag.
     */
    public boolean isKeyboardShown;
}
