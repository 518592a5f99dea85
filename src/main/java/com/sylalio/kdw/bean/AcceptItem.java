/*
 * Holds the data for one acceptance of an order: who accepted it, their verification, read state,
 * time, rebate, note, match value and status. Each field is private and read through its getter.
 * Only readStatus and status have setters, so these are the only values a screen can change on an
 * item after it is filled.
 */
package com.sylalio.kdw.bean;

/**
 * 订单接单条目
 */
public class AcceptItem {

    private int orderAcceptId;          //接单id
    private int acceptorId;             //接单人id
    private String realName;            //接单人姓名
    private String companyName;         //接单人公司
    private String portraitUrl;         //接单人头像
    private String mobile;              //接单人手机号
    /**
     * Example: 1 shows the acceptor as verified, 2 as not passed, and 0 as not yet verified.
     */
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private int readStatus;             //1已读
    /**
     * A long time value; the class gives no unit or time zone, so whatever formats it must use the
     * same convention the backend uses.
     */
    private long createTime;            //接单时间
    private String rebate;              //返点（已格式化的文字）
    private String orderDesc;           //接单备注
    private int matchProgress;          //匹配度
    private int status;                 //接单状态（201起）

    public int getOrderAcceptId() {
        return orderAcceptId;
    }

    public int getAcceptorId() {
        return acceptorId;
    }

    public String getRealName() {
        return realName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * A change made here stays in this object only; nothing in this class sends it anywhere.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRebate() {
        return rebate;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public int getMatchProgress() {
        return matchProgress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
