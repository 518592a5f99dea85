/*
 * Base type of the response entities: every subclass inherits the return code and message, and
 * being Serializable lets subclasses go through Java serialization.
 */
package com.sylalio.kdw.bean;

import java.io.Serializable;

/**
 * 接口返回的基础字段，所有返回实体的父类
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = -3526491108471592306L;

    private String ret;     //返回码，"0"成功
    private String msg;     //返回信息

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The only setter here, so callers can replace the message locally while ret keeps its
     * received value.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
