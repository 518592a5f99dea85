/*
 * One row of a followers or following list: two string record ids, name, company, portrait URL and
 * verification status. There is no user id field and no setters.
 */
package com.sylalio.kdw.bean;

/**
 * 粉丝/关注条目
 */
public class RelationItem {

    /**
     * These ids are strings, unlike the int user ids in other beans here, so compare them with
     * equals, not ==.
     */
    private String followId;            //粉丝记录id
    private String beFollowId;          //关注记录id
    private String name;                //姓名
    private String companyName;         //公司名称
    private String portraitUrl;         //头像地址
    private int verifyStatus;           //0未验证，1已验证，2未通过

    public String getFollowId() {
        return followId;
    }

    public String getBeFollowId() {
        return beFollowId;
    }

    public String getName() {
        return name;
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
}
