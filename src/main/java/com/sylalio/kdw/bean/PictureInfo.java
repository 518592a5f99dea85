/*
 * Pair of picture id and location, fixed at construction since there are no setters. It serves
 * both for pictures already on the server and for local files waiting for upload.
 */
package com.sylalio.kdw.bean;

import java.io.Serializable;

/**
 * 图片信息：服务器图片或待上传的本地图片
 */
public class PictureInfo implements Serializable {

    private static final long serialVersionUID = -1874209345528617103L;

    private int id;             //图片id，-1为待上传的本地图片
    private String picUrl;      //图片地址或本地路径

    /**
     * Requires both values. Passing -1 with a local path marks a picture as not yet uploaded, so
     * code that uploads must check the id first.
     */
    public PictureInfo(int id, String picUrl) {
        this.id = id;
        this.picUrl = picUrl;
    }

    public int getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
