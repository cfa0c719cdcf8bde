package com.zenmerel.handy.event;

/**
 * Posted when a conversation row is tapped; an empty name lets the chat screen look the nickname up
 * by phone.
 */
public class ImConvsClickEvent {

    public String name;
    /**
     * The other party's IM client id, which is their phone.
     */
    public String phone;
}
