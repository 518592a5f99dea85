/*
 * Holds a single unread flag, 0 for none and 1 for some; the empty constructor leaves it at 0,
 * meaning no unread messages.
 */
package com.sylalio.kdw.bean;

/**
 * 未读消息
 */
public class UnreadMessage extends BaseBean {
    /**
    *  0代表没有未读消息，1代表有未读消息
    */
    private int hasUnreadMessage;

    public UnreadMessage() {
    }

    public UnreadMessage(int hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    public int getHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public void setHasUnreadMessage(int hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }
}
