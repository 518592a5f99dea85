/*
 * One comment under a circle post: comment id, commenter id, name and mobile, and text, all
 * read-only after population. As a BaseBean subclass it also carries ret and msg.
 */
package com.sylalio.kdw.bean;

/**
 * 圈子评论
 */
public class CircleItemComment extends BaseBean {

    private static final long serialVersionUID = -2391255910322615627L;

    private int commentId;              //评论id
    private int cUserId;                //评论人id
    private String cRealName;           //评论人姓名
    private String cMobile;             //评论人手机号
    private String comment;             //评论内容

    public int getCommentId() {
        return commentId;
    }

    public int getCUserId() {
        return cUserId;
    }

    public String getCRealName() {
        return cRealName;
    }

    public String getCMobile() {
        return cMobile;
    }

    public String getComment() {
        return comment;
    }
}
