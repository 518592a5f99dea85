/*
 * Holds the property collateral details of an order: type, status, area, address, seizure,
 * mortgage, notarization and spare-house flags, pledgee and pledge amount, unilateral flag, market
 * price and a separate address. Each field has one getter and one setter with no checks. The int
 * fields act as coded flags whose values are not validated, and numbers that were never set read
 * as 0 or 0.0.
 */
package com.sylalio.kdw.bean;

/**
 * 房产
 *
 */
public class OrderHouse {
     private int collateralType;
     private int collateralStatus;
     private double collateralArea;
     /**
      * Stored apart from the address field below, so setting one leaves the other untouched.
      */
     private String collateralAdd;
     private int  isInspection;//是否提起查封
     private  int isMortgageProperty;//是否抵押物业
     private int isNotarization;//是否办理公证
     /**
      * Held as an int code rather than a boolean; the paired spareAddress is not cleared when this
      * value changes.
      */
     private int spareHous;//代偿房
     private String spareAddress;//代偿房地址

    /**
     * Separate from collateralType and collateralStatus, and each of the three is set on its own.
     */
    private int  isCollateral;
    private String  pledgeeMan;
    /**
     * A double that reads 0.0 when it was never set.
     */
    private double  pledgeAmount;

    // 是否单边
    private int isUnilateral;
     //市场价格
    private double marketPrice;
    //抵押地址
    private String address;

    public int getCollateralType() {
        return collateralType;
    }

    public void setCollateralType(int collateralType) {
        this.collateralType = collateralType;
    }

    public int getCollateralStatus() {
        return collateralStatus;
    }

    public void setCollateralStatus(int collateralStatus) {
        this.collateralStatus = collateralStatus;
    }

    public double getCollateralArea() {
        return collateralArea;
    }

    public void setCollateralArea(double collateralArea) {
        this.collateralArea = collateralArea;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getCollateralAdd() {
        return collateralAdd;
    }

    public void setCollateralAdd(String collateralAdd) {
        this.collateralAdd = collateralAdd;
    }

    public int getIsCollateral() {
        return isCollateral;
    }

    public void setIsCollateral(int isCollateral) {
        this.isCollateral = isCollateral;
    }

    public String getPledgeeMan() {
        return pledgeeMan;
    }

    public void setPledgeeMan(String pledgeeMan) {
        this.pledgeeMan = pledgeeMan;
    }

    public double getPledgeAmount() {
        return pledgeAmount;
    }

    public void setPledgeAmount(double pledgeAmount) {
        this.pledgeAmount = pledgeAmount;
    }

    public int getSpareHous() {
        return spareHous;
    }

    public void setSpareHous(int spareHous) {
        this.spareHous = spareHous;
    }

    public String getSpareAddress() {
        return spareAddress;
    }

    public void setSpareAddress(String spareAddress) {
        this.spareAddress = spareAddress;
    }

    public int getIsNotarization() {
        return isNotarization;
    }

    public void setIsNotarization(int isNotarization) {
        this.isNotarization = isNotarization;
    }

    public int getIsInspection() {
        return isInspection;
    }

    public void setIsInspection(int isInspection) {
        this.isInspection = isInspection;
    }

    /**
     * Returns the field noted as the mortgage address, which is distinct from collateralAdd.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the mortgaged-property flag as a raw int.
     */
    public int getIsMortgageProperty() {
        return isMortgageProperty;
    }

    public void setIsMortgageProperty(int isMortgageProperty) {
        this.isMortgageProperty = isMortgageProperty;
    }

    public int getIsUnilateral() {
        return isUnilateral;
    }

    public void setIsUnilateral(int isUnilateral) {
        this.isUnilateral = isUnilateral;
    }
}
