/*
 * Notification settings: a master switch, an SMS switch, and filters for cities, order types,
 * party types and circle types. Each filter is held as one comma-separated string. All fields are
 * read-only after population.
 */
package com.sylalio.kdw.bean;

/**
 * 消息通知设置
 */
public class NotifyManagerInfo extends BaseBean {

    private static final long serialVersionUID = -1566622676683807415L;

    private int notifyStatus;           //通知开关
    /**
     * cityName and cityCode are separate comma-separated strings. Nothing here ties their
     * positions together, so code pairing names with ids must split both and rely on the same
     * order.
     */
    private String cityName;            //城市名称（逗号分隔）
    private String cityCode;            //城市id（逗号分隔）
    private String orderCode;           //订单类型编码（逗号分隔）
    private String patyCode;            //聚会类型编码（逗号分隔）
    private String circleCode;          //圈子类型编码（逗号分隔）
    private int smsStatus;              //短信通知开关

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getPatyCode() {
        return patyCode;
    }

    public String getCircleCode() {
        return circleCode;
    }

    public int getSmsStatus() {
        return smsStatus;
    }
}
