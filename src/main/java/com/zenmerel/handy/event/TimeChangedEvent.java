package com.zenmerel.handy.event;

/**
 * Posted by TimeService once a minute so relative times ("x minutes ago") can be redrawn.
 */
public class TimeChangedEvent {

    /**
     * TimeService always sets it to true.
     */
    public boolean isTimeChanged;

    public TimeChangedEvent(boolean isTimeChanged) {
        this.isTimeChanged = isTimeChanged;
    }
}
