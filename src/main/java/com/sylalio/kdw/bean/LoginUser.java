/*
 * Carries the signed-in user's session data: the oauth and refresh tokens, mobile number, head
 * image URL and rongyun token, each read and replaced through a plain getter and setter. The
 * five-argument constructor fills all fields at once, while the empty one leaves every field null
 * until the setters or field-level population fill them.
 */
package com.sylalio.kdw.bean;

/**
 * 登录用户
 */
public class LoginUser extends BaseBean {

    /**
     * If instances are serialized, changing this value makes instances serialized under the old
     * value fail to deserialize.
     */
    private static final long serialVersionUID = 6128889023448005497L;


    private String oauthToken;    //登陆token
    /**
     * Stored separately from oauthToken, so replacing one through its setter leaves the other
     * unchanged.
     */
    private String refreshToken;
    private String userMoblie;
    private String userHeadUrl;
    //融云token
    private String rongyunToken;

    public LoginUser() {
    }

    public LoginUser(String oauthToken, String refreshToken, String userMoblie, String userHeadUrl, String rongyunToken) {
        super();
        this.oauthToken = oauthToken;
        this.refreshToken = refreshToken;
        this.userMoblie = userMoblie;
        this.userHeadUrl = userHeadUrl;
        this.rongyunToken = rongyunToken;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserMoblie() {
        return userMoblie;
    }

    public void setUserMoblie(String userMoblie) {
        this.userMoblie = userMoblie;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getRongyunToken() {
        return rongyunToken;
    }

    public void setRongyunToken(String rongyunToken) {
        this.rongyunToken = rongyunToken;
    }
}
