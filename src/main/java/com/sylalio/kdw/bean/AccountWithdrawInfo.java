/*
 * Holds the figures for a withdrawal: the amount available, the service charge and the real name
 * of the account holder.
 */
package com.sylalio.kdw.bean;

/**
 * 提现信息
 */
public class AccountWithdrawInfo extends BaseBean {

    private static final long serialVersionUID = -8302193421795284035L;

    /**
     * Amounts are doubles, so sums and comparisons can carry binary rounding; they need formatting
     * before display.
     */
    private double availAmount;         //可提现金额
    private double serviceCharge;       //手续费
    private String realName;            //真实姓名

    public double getAvailAmount() {
        return availAmount;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public String getRealName() {
        return realName;
    }
}
