/*
 * Read-only option for order-accepting conditions; with no setters or constructor, its three
 * fields are filled only by reflection or deserialization.
 */
package com.sylalio.kdw.bean;

/**
 * 接单条件选项
 */
public class ApplyOrderListItem {

    private String titleName;           //名称
    private String code;                //编码
    private int isCheck;                //1已选

    public String getTitleName() {
        return titleName;
    }

    public String getCode() {
        return code;
    }

    public int getIsCheck() {
        return isCheck;
    }
}
