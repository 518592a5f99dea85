/*
 * Holds the invited-reward entries plus a total amount; getList returns the entries and
 * getTotalAmount returns the total.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 邀请奖励列表
 */
public class InviteRewardList extends BaseListBean<InviteReward> {

    private ArrayList<InviteReward> invitedRewardList;
    /**
     * Reads 0.0 on an instance where it was never set.
     */
    private double totalAmount;

    public ArrayList<InviteReward> getList() {
        return invitedRewardList;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
