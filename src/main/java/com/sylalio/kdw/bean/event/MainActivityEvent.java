/*
 * Event for the main screen. The one-argument constructor leaves object null, which fits the types
 * that carry no payload, such as 4 and 5.
 */
package com.sylalio.kdw.bean.event;

/**
 * 主页事件
 * type 3：融云连接状态变化，object为 ConnectionStatus；4：未读消息数变化；5：需要重新登录
 */
public class MainActivityEvent {
    private int type;
    private Object object;

    public MainActivityEvent(int type) {
        this.type = type;
    }

    public MainActivityEvent(int type, Object object) {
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
