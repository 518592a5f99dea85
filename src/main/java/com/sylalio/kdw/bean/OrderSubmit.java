/*
 * Response for requests whose only result is the inherited return code and message; it adds no
 * fields.
 */
package com.sylalio.kdw.bean;

/**
 * 无返回内容的提交结果
 */
public class OrderSubmit extends BaseBean {

    private static final long serialVersionUID = 9077926645179537627L;
}
