package com.sylalio.kdw.bean;

/**
 * 圈子点赞人
 */
public class CircleItemLikeName extends BaseBean {

    private static final long serialVersionUID = 2960584121733362169L;

    /**
     * likeUserId alone decides equality in equals below; -1 marks no real like.
     */
    private int likeUserId;         //点赞人id
    private String likeUserName;    //点赞人姓名

    public int getLikeUserId() {
        return likeUserId;
    }

    public String getLikeUserName() {
        return likeUserName;
    }

    public void setLikeUserName(String likeUserName) {
        this.likeUserName = likeUserName;
    }

    /**
     * Two entries are equal when their likeUserId matches, so the entry the server returns for an
     * unlike removes the listed one.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CircleItemLikeName) {
            return likeUserId == ((CircleItemLikeName) o).getLikeUserId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return likeUserId;
    }
}
