/*
 * One reply to an order: reply id, replier id and details, time, text, the person answered and an
 * anonymity flag. It extends BaseBean, and every field stays as received after population.
 */
package com.sylalio.kdw.bean;

/**
 * 订单回复条目
 */
public class ReplyOrderItem extends BaseBean {

    private static final long serialVersionUID = -1730142987879398416L;

    private int orderCommentId;         //回复id
    private int userId;                 //回复人id
    private String realName;            //回复人姓名
    private String companyName;         //回复人公司
    private String portraitUrl;         //回复人头像
    private String mobile;              //回复人手机号
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private long createTime;            //回复时间
    private String comment;             //回复内容
    /**
     * answerTo is the text of who is being answered, not an id, so it cannot be used to look up a
     * user.
     */
    private String answerTo;            //回复对象
    /**
     * An int flag; when set, the replier details above may still be present in the object, so
     * hiding them is left to whoever displays the reply.
     */
    private int anonymousFlag;          //是否匿名

    public int getOrderCommentId() {
        return orderCommentId;
    }

    public int getUserId() {
        return userId;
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

    public long getCreateTime() {
        return createTime;
    }

    public String getComment() {
        return comment;
    }

    public String getAnswerTo() {
        return answerTo;
    }

    public int getAnonymousFlag() {
        return anonymousFlag;
    }
}
