/*
 * A user who registered through an invitation: id, name and registration time as a long, each
 * read-only after population.
 */
package com.sylalio.kdw.bean;

/**
 * 邀请的用户
 */
public class InviteAccount {

    private int userId;                 //用户id
    private String name;                //姓名
    private long createTime;            //注册时间

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }
}
