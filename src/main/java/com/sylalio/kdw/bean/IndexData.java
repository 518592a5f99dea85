/*
 * Home-page totals from the server: the accumulated amount as a double, order and user counts as
 * ints, each read-only after population.
 */
package com.sylalio.kdw.bean;

/**
 * 首页统计数据
 */
public class IndexData extends BaseBean {

    private static final long serialVersionUID = -6921692654056874783L;

    private double totalAmount;         //累计金额
    private int totalOrder;             //累计订单
    private int totalUser;              //注册用户

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getTotalOrder() {
        return totalOrder;
    }

    public int getTotalUser() {
        return totalUser;
    }
}
