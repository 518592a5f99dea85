/*
 * Holds the meets the user attends and returns the myAttendParty field from getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 我参与的聚会列表
 */
public class MyMeetJoinList extends BaseListBean<MeetItem> {
    private ArrayList<MeetItem> myAttendParty;

    @Override
    public ArrayList<MeetItem> getList() {
        return myAttendParty;
    }
}
