/*
 * A single title/text pair, read-only through its getters, used in the conditions list of
 * AcceptOrderDetail.
 */
package com.sylalio.kdw.bean;

/**
 * 接单条件条目
 */
public class AcceptOrderDetailItem {

    private String title;               //标题
    private String text;                //内容

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
