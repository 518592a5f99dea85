/*
 * Holds the state of a refund request: status code, application time and audit remark. It is
 * read-only through getters.
 */
package com.sylalio.kdw.bean;

/**
 * 退款申请状态
 */
public class AccountIsRefund extends BaseBean {

    private static final long serialVersionUID = 1739443552384596695L;

    private int refStatus;              //退款状态
    private long createTime;            //申请时间
    private String auditRemark;         //审核备注

    public int getRefStatus() {
        return refStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAuditRemark() {
        return auditRemark;
    }
}
