/*
 * Holds the industry contact search results and returns the userList field from getList.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 行业人脉搜索结果列表
 */
public class SearchIndustryList extends BaseListBean<SearchIndustryItem> {
    private ArrayList<SearchIndustryItem> userList;

    @Override
    public ArrayList<SearchIndustryItem> getList() {
        return userList;
    }
}
