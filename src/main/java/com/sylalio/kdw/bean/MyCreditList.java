/*
 * Wraps the user's credit entries in myCredit, which is null until setMyCredit assigns it.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 我的征信列表
 */
public class MyCreditList extends BaseBean {

    private static final long serialVersionUID = -6024634393666977964L;

    private ArrayList<MyCredit> myCredit;

    public ArrayList<MyCredit> getMyCredit() {
        return myCredit;
    }

    public void setMyCredit(ArrayList<MyCredit> myCredit) {
        this.myCredit = myCredit;
    }

}
