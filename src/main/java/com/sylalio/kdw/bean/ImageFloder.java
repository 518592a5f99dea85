/*
 * Describes one local folder of images: its path, its first image's path, a display name taken
 * from the path, an image count and its index in a folder list.
 */
package com.sylalio.kdw.bean;

/**
 * 本地图片目录
 */
public class ImageFloder {

    private String dir;                 //目录路径
    private String firstImagePath;      //第一张图片路径
    private String name;                //目录名称，取自dir
    private int count;                  //图片数量
    private int position;               //在目录列表中的位置

    public String getDir() {
        return dir;
    }

    /**
     * Also sets name to the last segment of the path.
     */
    public void setDir(String dir) {
        this.dir = dir;
        // Example: "/sdcard/DCIM/Camera" gives "Camera"; a path with no "/" gives the whole
        // string, since lastIndexOf returns -1 and -1 + 1 is 0; a trailing "/" gives an empty
        // name; a null dir throws NullPointerException.
        this.name = dir.substring(dir.lastIndexOf("/") + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
