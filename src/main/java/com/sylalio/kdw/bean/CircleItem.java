/*
 * One post in a circle feed, with author details, text, comma-separated picture URLs, type codes
 * and like and comment data. It extends BaseBean, so each item also carries ret and msg. Most
 * fields stay as received. The like count and the liked flag have setters, so a like or unlike can
 * be shown in place.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 圈子条目
 */
public class CircleItem extends BaseBean {

    private static final long serialVersionUID = 3889521338961411446L;

    private int circleId;               //圈子id
    private int userId;                 //发布人id
    private String realName;            //发布人姓名
    private String companyName;         //发布人公司
    private String portraitUrl;         //发布人头像
    private String mobile;              //发布人手机号
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private long createTime;            //发布时间
    private String comment;             //内容
    private String picUrl;              //图片地址（逗号分隔）
    private int type;                   //圈子类型
    private int subclassType;           //子类型，<=0无
    private int isTop;                  //是否置顶
    private int likeCount;              //点赞数
    private int liked;                  //1我已点赞
    /**
     * CircleItemLikeName compares by likeUserId alone, so contains and remove on this list match
     * entries by user id, not by name.
     */
    private ArrayList<CircleItemLikeName> likeNames; //点赞人
    private ArrayList<CircleItemComment> commentList; //评论

    public int getCircleId() {
        return circleId;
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

    public String getPicUrl() {
        return picUrl;
    }

    public int getType() {
        return type;
    }

    public int getSubclassType() {
        return subclassType;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * setLikeCount and setLiked are the only setters declared here; nothing ties them together, so
     * a caller toggling a like must update both to keep count and flag in step.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this item; it is null if
     * it was never filled.
     */
    public ArrayList<CircleItemLikeName> getLikeNames() {
        return likeNames;
    }

    public ArrayList<CircleItemComment> getCommentList() {
        return commentList;
    }
}
