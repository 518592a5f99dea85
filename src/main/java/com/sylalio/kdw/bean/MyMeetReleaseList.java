/*
 * Holds the meets the user published and returns myParty from getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 我发布的聚会列表
 */
public class MyMeetReleaseList extends BaseListBean<MeetItem> {
    private ArrayList<MeetItem> myParty;

    @Override
    public ArrayList<MeetItem> getList() {
        return myParty;
    }
}
