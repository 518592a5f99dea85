/*
 * Wraps the acceptances of one order; with no setter, orderAcceptList is null unless whatever
 * builds the object fills it.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 订单接单列表
 */
public class AcceptList extends BaseBean {

    private static final long serialVersionUID = 6733131366023003391L;

    private ArrayList<AcceptItem> orderAcceptList;

    public ArrayList<AcceptItem> getOrderAcceptList() {
        return orderAcceptList;
    }
}
