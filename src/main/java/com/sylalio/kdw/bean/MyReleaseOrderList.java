/*
 * Holds the orders the user published and returns mySupplyOrder from getList, using the same item
 * type as accepted orders.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 我发布的订单列表
 */
public class MyReleaseOrderList extends BaseListBean<ReceiveOrderItem> {
    private ArrayList<ReceiveOrderItem> mySupplyOrder;

    @Override
    public ArrayList<ReceiveOrderItem> getList() {
        return mySupplyOrder;
    }
}
