/*
 * Summary row for one order in a list: id, type, status, city, amount, period, description,
 * publisher details and counters. It extends BaseBean. setStatus is its only setter, so a row can
 * show a changed status without touching the rest.
 */
package com.sylalio.kdw.bean;

/**
 * 订单列表条目
 */
public class ReceiveOrderItem extends BaseBean {

    private static final long serialVersionUID = 6488255561890694923L;

    /**
     * A numeric id, whereas OrderDetail identifies an order by the string orderNo.
     */
    private int orderId;                //订单id
    private int type;                   //订单类型
    private int status;                 //订单状态
    private String cityName;            //城市名称
    /**
     * In units of ten thousand, as in OrderDetail; for example, 30.0 means 300,000.
     */
    private double amount;              //借款额（万）
    private int period;                 //借款期限（月）
    private String orderDesc;           //订单描述
    private long createTime;            //发布时间
    private int anonymousFlag;          //是否匿名
    private String realName;            //发布人姓名
    private String companyName;         //发布人公司
    private String portraitUrl;         //发布人头像
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private int isPrice;                //是否收费
    private int viewNum;                //浏览数
    private int acceptCount;            //接单数

    public int getOrderId() {
        return orderId;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Updates only the status of this row; every other field stays as received.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getCityName() {
        return cityName;
    }

    public double getAmount() {
        return amount;
    }

    public int getPeriod() {
        return period;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getAnonymousFlag() {
        return anonymousFlag;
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

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int getIsPrice() {
        return isPrice;
    }

    public int getViewNum() {
        return viewNum;
    }

    public int getAcceptCount() {
        return acceptCount;
    }
}
