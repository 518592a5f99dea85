/*
 * One system notification with id, title, content, time, business type and id, and a read flag. It
 * does not extend BaseBean, so it has no ret or msg of its own.
 */
package com.sylalio.kdw.bean;

/**
 * 系统通知条目
 */
public class NotifyMessage {

    private int messageId;              //消息id
    private String title;               //标题
    private String content;             //内容
    /**
     * Text holding a millisecond count; it must be parsed, for example with Long.parseLong, before
     * use as a time, and non-numeric text throws NumberFormatException.
     */
    private String operateTime;         //时间（毫秒数的文字）
    private String businessType;        //业务类型（901-914）
    private String businessId;          //业务id
    private int readFlag;               //1已读

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public int getReadFlag() {
        return readFlag;
    }
}
