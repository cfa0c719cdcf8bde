package com.zenmerel.handy.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * Posted on the default EventBus by ImClientManager for each message the signed-in user's IM
 * client receives, with the conversation it arrived in.
 */
public class ImTypedMessageEvent {
    public AVIMTypedMessage mMessage;
    /**
     * Lets a subscriber tell which chat the message belongs to, by its conversation id.
     */
    public AVIMConversation mConversation;

    public ImTypedMessageEvent(AVIMTypedMessage message, AVIMConversation conversation) {
        mMessage = message;
        mConversation = conversation;
    }
}
