/*
 * Event for the list of parties the user started. Types 1 and 2 carry a MeetItem, and type 3
 * carries only a partyId, so receivers check the type before reading either.
 */
package com.sylalio.kdw.bean.event;

import com.sylalio.kdw.bean.MeetItem;

/**
 * 我发起的聚会列表事件
 * type 1：新发起，2：已编辑（均带item），3：已取消（带partyId）
 */
public class MyMeetReleaseEvent {
    private int type;
    private MeetItem item;
    private int partyId;

    public MyMeetReleaseEvent() {
    }

    /**
     * Leaves partyId at 0, so use this constructor for types 1 and 2; for type 3, use the empty
     * constructor and set both type and partyId.
     */
    public MyMeetReleaseEvent(MeetItem item, int type) {
        this.item = item;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MeetItem getItem() {
        return item;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }
}
