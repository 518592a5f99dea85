/*
 * Generic paged-list response: each subclass exposes its own list field through getList, so
 * callers read any page the same way.
 */
package com.sylalio.kdw.bean;

import java.util.ArrayList;

/**
 * 分页列表返回实体，子类用自己的列表字段实现getList
 */
public abstract class BaseListBean<T> extends BaseBean {

    private static final long serialVersionUID = 4718825090313617742L;

    public abstract ArrayList<T> getList();
}
