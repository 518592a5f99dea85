/*
 * Wraps system notification messages in messageList, which is null until setMessageList assigns
 * it.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 系统通知
 */
public class NotifyMessageList extends BaseBean {

    private ArrayList<NotifyMessage> messageList;

    public ArrayList<NotifyMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(ArrayList<NotifyMessage> messageList) {
        this.messageList = messageList;
    }

}
