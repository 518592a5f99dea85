/*
 * Holds one portrait URL string, which is null until set, with a plain getter and setter.
 */
package com.sylalio.kdw.bean;

/**
 * 头像
 *
 */
public class UploadPortrait extends BaseBean {

    /**
     * 头像url
     */
    private String portraitUrl;

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }
}
