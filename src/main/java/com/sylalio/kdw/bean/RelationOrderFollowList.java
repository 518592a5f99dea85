/*
 * Holds relation items from the myFollow field and returns them from getList, with the same item
 * type as the fans list.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 关注我的人员列表
 */
public class RelationOrderFollowList extends BaseListBean<RelationItem> {
    private ArrayList<RelationItem> myFollow;

    @Override
    public ArrayList<RelationItem> getList() {
        return myFollow;
    }
}
