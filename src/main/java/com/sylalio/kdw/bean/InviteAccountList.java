/*
 * Holds the list of invited accounts and hands the inviteList field back through getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 邀请账号列表
 */
public class InviteAccountList extends BaseListBean<InviteAccount> {

    private ArrayList<InviteAccount> inviteList;

    public ArrayList<InviteAccount> getList() {
        return inviteList;
    }
}
