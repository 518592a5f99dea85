/*
 * Carries a circle item and its type code to the circle list; both are set only by the constructor
 * and never change.
 */
package com.sylalio.kdw.bean.event;

import com.sylalio.kdw.bean.CircleItem;

/**
 * 圈子列表事件
 * type 1：新发布
 */
public class TabCircleEvent {
    private int type;
    private CircleItem item;

    public TabCircleEvent(CircleItem item, int type) {
        this.item = item;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public CircleItem getItem() {
        return item;
    }
}
