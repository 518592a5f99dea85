/*
 * One person in an industry contact search: user id, name, city, company, portrait URL and
 * verification status. It does not extend BaseBean and has no setters.
 */
package com.sylalio.kdw.bean;

/**
 * 行业人脉条目
 */
public class SearchIndustryItem {

    private int userId;                 //用户id
    private String name;                //姓名
    private String cityName;            //城市名称
    private String companyName;         //公司名称
    private String portraitUrl;         //头像地址
    private int verifyStatus;           //0未验证，1已验证，2未通过

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getCityName() {
        return cityName;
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
