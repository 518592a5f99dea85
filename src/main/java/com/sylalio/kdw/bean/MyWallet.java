/*
 * Wallet balances as doubles: total, available and frozen amounts, each read-only. Doubles can
 * carry binary rounding error, so exact money sums need care when shown or compared.
 */
package com.sylalio.kdw.bean;

/**
 * 我的钱包
 */
public class MyWallet extends BaseBean {

    private static final long serialVersionUID = -3692030070762553288L;

    private double totalAmount;         //总金额
    private double availAmount;         //可用金额
    private double freeAmount;          //冻结金额

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getAvailAmount() {
        return availAmount;
    }

    public double getFreeAmount() {
        return freeAmount;
    }
}
