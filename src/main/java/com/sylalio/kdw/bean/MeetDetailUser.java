/*
 * Describes one meet member by portrait, id and a needMoreInfo flag, with equality and hashing
 * keyed on userId alone.
 */
package com.sylalio.kdw.bean;

/**
 * 聚会成员信息
 */
public class MeetDetailUser extends BaseBean {
    private String portraitUrl;
    private int userId;
    private int needMoreInfo;  //0，相关方已查阅，1需要更多信息

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNeedMoreInfo() {
        return needMoreInfo;
    }

    public void setNeedMoreInfo(int needMoreInfo) {
        this.needMoreInfo = needMoreInfo;
    }

    /**
     * Two members are equal when their userId matches, whatever their portrait or flag, so
     * hash-based collections treat same-id entries as duplicates; objects of other types fall back
     * to the parent's equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof MeetDetailUser) {
            MeetDetailUser user = (MeetDetailUser) o;
            return this.userId == user.getUserId();
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
