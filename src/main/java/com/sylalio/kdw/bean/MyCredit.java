/*
 * One credit-record row. amount is text, and operationType gives its direction; only 0 and 3 are
 * described, so other values have no stated meaning here.
 */
package com.sylalio.kdw.bean;

/**
 * 征信记录条目
 */
public class MyCredit {

    private String title;               //名称
    private String amount;              //数值
    private int operationType;          //0增加，3减少
    private long time;                  //时间

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public int getOperationType() {
        return operationType;
    }

    public long getTime() {
        return time;
    }
}
