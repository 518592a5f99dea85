/*
 * One invitation reward row. amount is a String of already formatted text, not a number, so any
 * arithmetic on it needs parsing first.
 */
package com.sylalio.kdw.bean;

/**
 * 邀请奖励条目
 */
public class InviteReward {

    private String titleName;           //名称
    private String amount;              //金额（已格式化的文字）
    private String mobile;              //被邀请人手机号
    private long createTime;            //时间

    public String getTitleName() {
        return titleName;
    }

    public String getAmount() {
        return amount;
    }

    public String getMobile() {
        return mobile;
    }

    public long getCreateTime() {
        return createTime;
    }
}
