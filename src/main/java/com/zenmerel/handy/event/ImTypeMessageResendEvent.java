package com.zenmerel.handy.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * Posted when the error mark of a failed outgoing message is tapped; ImActivity resends it.
 */
public class ImTypeMessageResendEvent {

    /**
     * The failed message object that is to be sent again.
     */
    public AVIMMessage mAVIMMessage;
}
