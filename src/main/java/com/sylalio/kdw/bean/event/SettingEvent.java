/*
 * Wraps the type code of a push-switch result for the settings screen; the value is fixed at
 * construction.
 */
package com.sylalio.kdw.bean.event;

/**
 * 设置页事件（推送开关的结果）
 * type 3、6：推送开启，4、5：推送关闭；5、6 同时改变开关的勾选状态
 */
public class SettingEvent {
    private int type;

    public SettingEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
