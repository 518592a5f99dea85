/*
 * Holds the car details of an order: plate area, type, age in years, mileage, collateral flag,
 * status, loan amount and market price, each with a plain getter and setter and no checks. Ints
 * read 0 and doubles read 0.0 on an instance where they were never set.
 */
package com.sylalio.kdw.bean;

/**
 * 订单汽车实体
 */
public class OrderCar {

    //汽车归属地
    private String carNumberArea;
    //汽车类型
    private String carType;
    //汽车年数
    private int carOld;
    //行驶公里数
    private int kmNumber;
    // 是否有抵押
    private int isCollateral;
    // 汽车状态
    private int  carStatus;
    //贷款金额
    private double loanAmount;
    //市场价格
    private double marketPrice;

    public String getCarNumberArea() {
        return carNumberArea;
    }

    public void setCarNumberArea(String carNumberArea) {
        this.carNumberArea = carNumberArea;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public int getCarOld() {
        return carOld;
    }

    public void setCarOld(int carOld) {
        this.carOld = carOld;
    }

    public int getKmNumber() {
        return kmNumber;
    }

    public void setKmNumber(int kmNumber) {
        this.kmNumber = kmNumber;
    }

    public int getIsCollateral() {
        return isCollateral;
    }

    /**
     * Takes an int flag rather than a boolean, so any int is accepted; nothing here checks what
     * each value means.
     */
    public void setIsCollateral(int isCollateral) {
        this.isCollateral = isCollateral;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public double getLoanAmount() {
        return loanAmount;
    }

    /**
     * Stored as a double, so amounts carry binary floating-point rounding.
     */
    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
    }

    public double getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(double marketPrice) {
        this.marketPrice = marketPrice;
    }
}
