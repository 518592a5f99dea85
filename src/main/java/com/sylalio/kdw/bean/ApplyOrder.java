/*
 * Holds the terms of an order being applied for: amount, period, repayment, rebate and service
 * charge with their types, fees, product, credit demand, a set of yes/no conditions, several
 * comma-separated code strings and a remark. It also holds acceptOrderList, the options for the
 * acceptance conditions. Each value is read-only through a getter. The meaning of several numbers
 * depends on a paired type field or on a sign, so rebate, chargeService and the three fees must be
 * read together with their rules.
 */
package com.sylalio.kdw.bean;

import java.util.List;

/**
 * 接单申请
 */
public class ApplyOrder extends BaseBean {

    private static final long serialVersionUID = 1876632572181650306L;

    private double amount;              //借款额
    private int period;                 //借款期限
    private int lendingPeriod;          //放款周期
    private int repaymentType;          //还款方式
    /**
     * Example: rebateType 2900 with rebate 1.5 means 1.5 percent, while 2901 with 1.5 means 1.5
     * yuan. With 2999 the rebate value has no meaning.
     */
    private int rebateType;             //返点类型：2900 %，2901 元，2902 代收全返，2999 无
    private double rebate;              //返点
    /**
     * Read chargeService by the same rule: 2900 makes it a percentage, 2901 a sum in yuan, and
     * 2999 means there is no charge.
     */
    private int chargeServiceType;      //服务费类型：2900 %，2901 元，2999 无
    private double chargeService;       //服务费
    private double loanRatio;           //放款比例
    /**
     * Example: 0 means none, -1 means the field was left empty, and 150 means a fee of 150. A
     * value between -1 and 0 falls in no listed case.
     */
    private double otherCharge;         //其他费用：0无，<=-1未填，>0金额
    private double GPSCharge;           //GPS费用，规则同otherCharge
    private double parkingFee;          //停车费，规则同otherCharge
    private String productName;         //产品名称
    private String commitDataList;      //提交资料
    private String creditDemand;        //征信要求
    private int isCollateral;           //是否抵押
    private int isNotarization;         //是否公证
    private int isMortgageProperty;     //是否抵押房产
    private int isUnilateral;           //是否单方
    /**
     * Unlike the int is-fields, this one and the other comma-separated fields are strings of
     * codes, so they must be split before use.
     */
    private String isDataCommit;        //资料提交（逗号分隔的编码）
    private String isSignContract;      //签约（逗号分隔的编码）
    private int isOnsiteInspection;     //是否上门考察
    private String address;             //考察地址（逗号分隔的编码）
    private int isCarCollateral;        //车辆是否抵押
    private String carStatus;           //车辆状态（逗号分隔的编码）
    private String remark;              //备注
    /**
     * Null when the source gave no options; callers should check before iterating.
     */
    private List<ApplyOrderListItem> acceptOrderList; //接单条件选项

    public double getAmount() {
        return amount;
    }

    public int getPeriod() {
        return period;
    }

    public int getLendingPeriod() {
        return lendingPeriod;
    }

    public int getRepaymentType() {
        return repaymentType;
    }

    public int getRebateType() {
        return rebateType;
    }

    public double getRebate() {
        return rebate;
    }

    public int getChargeServiceType() {
        return chargeServiceType;
    }

    public double getChargeService() {
        return chargeService;
    }

    public double getLoanRatio() {
        return loanRatio;
    }

    public double getOtherCharge() {
        return otherCharge;
    }

    public double getGPSCharge() {
        return GPSCharge;
    }

    public double getParkingFee() {
        return parkingFee;
    }

    public String getProductName() {
        return productName;
    }

    public String getCommitDataList() {
        return commitDataList;
    }

    public String getCreditDemand() {
        return creditDemand;
    }

    public int getIsCollateral() {
        return isCollateral;
    }

    public int getIsNotarization() {
        return isNotarization;
    }

    public int getIsMortgageProperty() {
        return isMortgageProperty;
    }

    public int getIsUnilateral() {
        return isUnilateral;
    }

    public String getIsDataCommit() {
        return isDataCommit;
    }

    public String getIsSignContract() {
        return isSignContract;
    }

    public int getIsOnsiteInspection() {
        return isOnsiteInspection;
    }

    public String getAddress() {
        return address;
    }

    public int getIsCarCollateral() {
        return isCarCollateral;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public String getRemark() {
        return remark;
    }

    public List<ApplyOrderListItem> getAcceptOrderList() {
        return acceptOrderList;
    }
}
