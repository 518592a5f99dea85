/*
 * Event for the conversation list screen, carrying an int type and a display flag, both fixed at
 * construction.
 */
package com.sylalio.kdw.bean.event;

/**
 * 会话列表页事件
 * type 1：收到需要显示的系统通知
 */
public class ConversationListEvent {
    private int type;
    private boolean showMsg;    //是否在列表中显示该通知

    public ConversationListEvent(int type, boolean showMsg) {
        this.type = type;
        this.showMsg = showMsg;
    }

    public int getType() {
        return type;
    }
}
