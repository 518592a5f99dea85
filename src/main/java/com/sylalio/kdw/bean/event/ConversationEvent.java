/*
 * Event for the conversation screen. An int type says how to read the untyped object, which
 * receivers must cast to match. Both are fixed at construction.
 */
package com.sylalio.kdw.bean.event;

/**
 * 会话页事件
 * type 1：对方输入状态变化，object为 [ConversationType, String targetId, Collection&lt;TypingStatus&gt;]
 */
public class ConversationEvent {
    private int type;
    private Object object;

    public ConversationEvent(int type, Object object) {
        this.type = type;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
