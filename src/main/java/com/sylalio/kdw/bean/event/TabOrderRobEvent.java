/*
 * Carries a change to the grab-order list: a type code, plus either the order item or an order id
 * with its new state.
 */
package com.sylalio.kdw.bean.event;

import com.sylalio.kdw.bean.ReceiveOrderItem;

/**
 * 抢单列表事件
 * type 1：新发布，2：已删除或撤单，3：已编辑，4：状态变化
 */
public class TabOrderRobEvent {
    private int type;
    private ReceiveOrderItem item;
    private int orderID;
    private int state;          //新的订单状态

    public TabOrderRobEvent() {
    }

    /**
     * Leaves orderID and state at 0, so a receiver of this form reads the order only through
     * getItem().
     */
    public TabOrderRobEvent(ReceiveOrderItem item, int type) {
        this.item = item;
        this.type = type;
    }

    /**
     * Leaves item null, so a receiver of this form must use getOrderID() and getState() instead.
     */
    public TabOrderRobEvent(int type, int orderID, int state) {
        this.type = type;
        this.orderID = orderID;
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ReceiveOrderItem getItem() {
        return item;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public int getState() {
        return state;
    }
}
