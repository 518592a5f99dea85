/*
 * Holds relation items from the myFans field and returns them from getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 我关注的人员列表
 */
public class RelationOrderFansList extends BaseListBean<RelationItem> {
    private ArrayList<RelationItem> myFans;

    @Override
    public ArrayList<RelationItem> getList() {
        return myFans;
    }
}
