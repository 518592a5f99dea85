/*
 * Full record of one loan order. It extends BaseBean, so ret and msg come with it. Borrower
 * answers that may be left unfilled use -1 as a sentinel. The type-specific part stays an untyped
 * JSON tree in detail, and the order type chooses how it is read. Publisher details, counters,
 * pricing and payment state follow. The only setter is setStatus, so every other value stays as
 * received.
 */
package com.sylalio.kdw.bean;

import com.google.gson.JsonObject;
import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetail extends BaseBean {

    private static final long serialVersionUID = 3017375220482498139L;

    private String orderNo;             //订单号
    /**
     * The type code decides which extension class the detail tree is read as; for a code outside
     * the listed four, this class names no matching extension.
     */
    private int type;                   //订单类型：301房产，302车辆，303信用，304PAD
    private int status;                 //订单状态
    private int province;               //省份id
    private String provinceName;        //省份名称
    private int city;                   //城市id
    private String cityName;            //城市名称
    /**
     * Unit is ten thousand; for example, 12.5 means 125,000, so multiply by 10,000 before showing
     * a plain amount.
     */
    private double amount;              //借款额（万）
    private int period;                 //借款期限（月）
    /**
     * For this and the other fields marked -1, test for -1 before looking the value up as a code,
     * since -1 means no answer was given, not a real option.
     */
    private int identity;               //身份，-1未填
    private int age;                    //年龄，-1未填
    private int gender;                 //性别，-1未填
    private int marriage;               //婚姻，-1未填
    /**
     * Comma-separated codes; for example, "1,3" holds two codes and an empty string holds none, so
     * splitting is needed before each code can be looked up.
     */
    private String asset;               //资产状况（逗号分隔的编码）
    private int socialSecurity;         //本地社保，-1未填
    private int providentFund;          //本地公积金，-1未填
    private int hasOverdue;             //是否有逾期，-1未填
    private int hasOverdueNow;          //当前是否逾期，-1未填
    /**
     * Plain counts with no -1 marker, unlike hasOverdue and hasOverdueNow above.
     */
    private int totalOverdueNum;        //累计逾期次数
    private int serialOverdueNum;       //连续逾期次数
    /**
     * Also in units of ten thousand, like amount.
     */
    private double cashFlow;            //每月流水（万）
    private String debtDetail;          //负债情况
    private int loanPurpose;            //借款用途，-1未填
    private int repaymentSource;        //还款来源，-1未填
    /**
     * Kept as a JSON tree so toString() gives JSON again for ReleaseOrderExtendBaseFragment.parseJson.
     * The key must hold an object or be absent: a JSON null fails the whole parse.
     */
    private JsonObject detail;          //按订单类型的扩展信息（OrderHouse/OrderCar/OrderCredit/OrderPad）
    private String detailCNTable;       //扩展信息的中文描述
    private String orderDesc;           //订单描述
    private int anonymousFlag;          //是否匿名
    private int isMyOrder;              //是否我的订单
    /**
     * hasAccepted says whether the viewer has taken the order, and orderAcceptId holds the id of
     * that acceptance record.
     */
    private int hasAccepted;            //是否已接单
    private int orderAcceptId;          //我的接单id
    private int creator;                //发布人id
    private String realName;            //发布人姓名
    private String companyName;         //发布人公司
    private String portraitUrl;         //发布人头像
    private String mobile;              //发布人手机号
    private int verifyStatus;           //0未验证，1已验证，2未通过
    private long createTime;            //发布时间
    private ArrayList<PictureInfo> picList; //图片列表
    private String contactingUserName;  //联系中的接单人
    private String cancelVal;           //撤单说明
    private int commentCount;           //回复数
    private int acceptCount;            //接单数
    private int viewNum;                //浏览数
    /**
     * isPrice and isDiscount are int flags that say which of price and discountPrice applies; both
     * prices are doubles and carry the usual floating-point rounding.
     */
    private int isPrice;                //是否收费
    private int isDiscount;             //是否促销
    private double price;               //价格
    private double discountPrice;       //促销价
    private String tag;                 //促销标签
    private int acceptPayStatus;        //接单人付费状态
    private int refundStatus;           //退款状态
    private String tele;                //客户电话

    public String getOrderNo() {
        return orderNo;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Lets a shown order take a new status locally; all other fields keep their received values.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getProvince() {
        return province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public double getAmount() {
        return amount;
    }

    public int getPeriod() {
        return period;
    }

    public int getIdentity() {
        return identity;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public int getMarriage() {
        return marriage;
    }

    public String getAsset() {
        return asset;
    }

    public int getSocialSecurity() {
        return socialSecurity;
    }

    public int getProvidentFund() {
        return providentFund;
    }

    public int getHasOverdue() {
        return hasOverdue;
    }

    public int getHasOverdueNow() {
        return hasOverdueNow;
    }

    public int getTotalOverdueNum() {
        return totalOverdueNum;
    }

    public int getSerialOverdueNum() {
        return serialOverdueNum;
    }

    public double getCashFlow() {
        return cashFlow;
    }

    public String getDebtDetail() {
        return debtDetail;
    }

    public int getLoanPurpose() {
        return loanPurpose;
    }

    public int getRepaymentSource() {
        return repaymentSource;
    }

    /**
     * Returns the stored JsonObject itself, so changes made through it alter this order; it is
     * null when the response had no detail.
     */
    public JsonObject getDetail() {
        return detail;
    }

    public String getDetailCNTable() {
        return detailCNTable;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public int getAnonymousFlag() {
        return anonymousFlag;
    }

    public int getIsMyOrder() {
        return isMyOrder;
    }

    public int getHasAccepted() {
        return hasAccepted;
    }

    public int getOrderAcceptId() {
        return orderAcceptId;
    }

    public int getCreator() {
        return creator;
    }

    public String getRealName() {
        return realName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Entries are PictureInfo pairs of id and location; for a local picture waiting for upload the
     * id is -1.
     */
    public ArrayList<PictureInfo> getPicList() {
        return picList;
    }

    public String getContactingUserName() {
        return contactingUserName;
    }

    public String getCancelVal() {
        return cancelVal;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getAcceptCount() {
        return acceptCount;
    }

    public int getViewNum() {
        return viewNum;
    }

    public int getIsPrice() {
        return isPrice;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public String getTag() {
        return tag;
    }

    public int getAcceptPayStatus() {
        return acceptPayStatus;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public String getTele() {
        return tele;
    }
}
