/*
 * One entry in the account detail list. Amount and balance arrive as formatted text, and time as a
 * long, all read-only.
 */
package com.sylalio.kdw.bean;

/**
 * 账户明细条目
 */
public class AccountDetailItem {

    private String titleName;           //名称
    /**
     * Both amount and surplusAmount are text, so sorting or summing entries would need parsing
     * first.
     */
    private String amount;              //金额（已格式化的文字）
    private long createTime;            //时间
    private String surplusAmount;       //余额（已格式化的文字）
    private String orderDetail;         //关联订单信息

    public String getTitleName() {
        return titleName;
    }

    public String getAmount() {
        return amount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public String getOrderDetail() {
        return orderDetail;
    }
}
