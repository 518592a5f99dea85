/*
 * Holds two int flags for an order: whether the company did a pad and whether it was filed with
 * the bank; the notes say that choosing no calls for further csy input, which nothing here
 * enforces.
 */
package com.sylalio.kdw.bean;

/**
 * 订单PAD实体
 */
public class OrderPad {
    // 是否公司做过pad(选否需要填csy)
    private int isCompanyApproved;

    // 是否银行报备(选否需要填csy)
    private int isBankApproved;

    public int getIsBankApproved() {
        return isBankApproved;
    }

    public void setIsBankApproved(int isBankApproved) {
        this.isBankApproved = isBankApproved;
    }

    public int getIsCompanyApproved() {
        return isCompanyApproved;
    }

    public void setIsCompanyApproved(int isCompanyApproved) {
        this.isCompanyApproved = isCompanyApproved;
    }


}
