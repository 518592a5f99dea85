/*
 * Holds the state of a real-name verification request: status, submission and audit times, and the
 * audit remark. It is read-only.
 */
package com.sylalio.kdw.bean;

/**
 * 实名认证状态
 */
public class AccountIsRealName extends BaseBean {

    private static final long serialVersionUID = 3283504794315334565L;

    private int realStatus;             //认证状态
    private long createTime;            //提交时间
    private String auditRemark;         //审核备注
    /**
     * Can be 0 when no audit has happened, because an unfilled long field defaults to 0.
     */
    private long auditTime;             //审核时间

    public int getRealStatus() {
        return realStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAuditRemark() {
        return auditRemark;
    }

    public long getAuditTime() {
        return auditTime;
    }
}
