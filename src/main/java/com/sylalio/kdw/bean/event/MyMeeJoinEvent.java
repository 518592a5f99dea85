/*
 * Mutable event for the list of joined parties. It is created empty and then given a type and a
 * partyId, for example type 1 with the id of a party the user left.
 */
package com.sylalio.kdw.bean.event;

/**
 * 我参加的聚会列表事件
 * type 1：已取消参加
 */
public class MyMeeJoinEvent {
    private int type;
    private int partyId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPartyId() {
        return partyId;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }
}
