/*
 * Holds an order's reply records and returns the commentList field from getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 订单回复记录列表
 */
public class ReplyOrderList extends BaseListBean<ReplyOrderItem> {
    private ArrayList<ReplyOrderItem> commentList;  //回复列表

    @Override
    public ArrayList<ReplyOrderItem> getList() {
        return commentList;
    }
}
