package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 账户明细列表
 */
public class AccountDetailList extends BaseListBean<AccountDetailItem> {
    private ArrayList<AccountDetailItem> myAccountDetail;

    /**
     * Returns myAccountDetail itself; it is null until filled from outside.
     */
    @Override
    public ArrayList<AccountDetailItem> getList() {
        return myAccountDetail;
    }
}
