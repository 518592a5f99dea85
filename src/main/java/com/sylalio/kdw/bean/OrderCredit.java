/*
 * Holds an order's credit details: an address, an int flag for onsite inspection, and the contract
 * and data-submission states kept as free strings.
 */
package com.sylalio.kdw.bean;

/**
 * 订单征信实体
 */
public class OrderCredit {

    private String address;

    // 是否现场考察
    private int isOnsiteInspection;
    // (已签合同，正在起草，平台无签合同) 是否签合同
    private String isSignContract;
    // (已提交数据，未提交，打包中) 是否提交数据
    private String isDataCommit;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsDataCommit() {
        return isDataCommit;
    }

    /**
     * Accepts any string; the three states noted on the field are not enforced here.
     */
    public void setIsDataCommit(String isDataCommit) {
        this.isDataCommit = isDataCommit;
    }

    public int getIsOnsiteInspection() {
        return isOnsiteInspection;
    }

    public void setIsOnsiteInspection(int isOnsiteInspection) {
        this.isOnsiteInspection = isOnsiteInspection;
    }

    public String getIsSignContract() {
        return isSignContract;
    }

    /**
     * Nothing limits the value to the contract states listed on the field.
     */
    public void setIsSignContract(String isSignContract) {
        this.isSignContract = isSignContract;
    }
}
