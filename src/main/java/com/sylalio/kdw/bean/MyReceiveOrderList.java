/*
 * Holds the orders the user accepted and returns the myAcceptOrder field from getList as order
 * items.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 我接收的订单列表
 */
public class MyReceiveOrderList extends BaseListBean<ReceiveOrderItem> {
    private ArrayList<ReceiveOrderItem> myAcceptOrder;

    @Override
    public ArrayList<ReceiveOrderItem> getList() {
        return myAcceptOrder;
    }
}
