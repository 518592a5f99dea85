/*
 * Holds the detail of one acceptance: the acceptor's profile and verification, the acceptance and
 * order statuses, a flag for whether it is the user's own, the data still to be completed, and a
 * list of condition title/text pairs. It is read-only: fields are filled when the object is built
 * and only read afterwards through getters. Both lists are null when not filled, so callers must
 * check them before iterating.
 */
package com.sylalio.kdw.bean;

import java.util.List;

/**
 * 接单详情
 */
public class AcceptOrderDetail extends BaseBean {

    private static final long serialVersionUID = 4590918294016240934L;

    private String portraitUrl;         //头像地址
    private String realName;            //真实姓名
    private String companyName;         //公司名称
    private long createTime;            //接单时间
    private int verifyStatus;           //0未验证，1已验证，2未通过
    /**
     * status and orderStatus are separate codes: one for this acceptance, one for the whole order.
     */
    private int status;                 //接单状态
    private int orderStatus;            //订单状态
    private int isOauthToken;           //是否本人
    private List<String> improveData;   //需完善的资料，"remark:"开头的为备注
    private List<AcceptOrderDetailItem> orderAcceptList; //接单条件

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getRealName() {
        return realName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public int getStatus() {
        return status;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getIsOauthToken() {
        return isOauthToken;
    }

    public List<String> getImproveData() {
        return improveData;
    }

    public List<AcceptOrderDetailItem> getOrderAcceptList() {
        return orderAcceptList;
    }
}
