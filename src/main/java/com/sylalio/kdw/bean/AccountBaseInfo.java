/*
 * Holds the basics shown on the account page: name, mobile, portrait, verification, formatted
 * total amount, real-name state, a flag for whether more information is needed, and an invite
 * code. It is read-only after it is filled.
 */
package com.sylalio.kdw.bean;

/**
 * 我的页基本信息
 */
public class AccountBaseInfo extends BaseBean {

    private static final long serialVersionUID = -8907186339906318643L;

    private String name;                //姓名
    private String mobile;              //手机号
    private String portraitUrl;         //头像地址
    private int verifyStatus;           //0未验证，1已验证，2未通过
    /**
     * Kept as ready text, not a number, so it can be shown as is but not used in arithmetic.
     */
    private String totalAmount;         //账户总额（已格式化的文字）
    private int realNameStatus;         //实名认证状态
    private String realName;            //真实姓名
    /**
     * An int flag, not a boolean; the class itself gives no meaning to any value other than the
     * name.
     */
    private int needMoreInfo;           //是否需要补充资料
    private String inviteCode;          //邀请码

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public String getRealName() {
        return realName;
    }

    public int getNeedMoreInfo() {
        return needMoreInfo;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
