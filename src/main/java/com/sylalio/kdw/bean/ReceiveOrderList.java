/*
 * Holds the orders open for acceptance and returns the orderList field from getList as order
 * items.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 可接受订单列表
 */
public class ReceiveOrderList extends BaseListBean<ReceiveOrderItem> {
    private ArrayList<ReceiveOrderItem> orderList;

    @Override
    public ArrayList<ReceiveOrderItem> getList() {
        return orderList;
    }
}
