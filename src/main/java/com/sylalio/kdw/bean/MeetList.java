/*
 * Holds the recruiting meet list and exposes the partyList field through getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 招募聚会列表
 */
public class MeetList extends BaseListBean<MeetItem> {
    private ArrayList<MeetItem> partyList;

    @Override
    public ArrayList<MeetItem> getList() {
        return partyList;
    }
}
