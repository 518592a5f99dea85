package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 圈子列表（全国、本市、我的、某用户的圈子共用）
 */
public class CircleList extends BaseListBean<CircleItem> {
    private ArrayList<CircleItem> circleList;

    /**
     * Returns circleList itself; it is null until filled from outside.
     */
    @Override
    public ArrayList<CircleItem> getList() {
        return circleList;
    }
}
