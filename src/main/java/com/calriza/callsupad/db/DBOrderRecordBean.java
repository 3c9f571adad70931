/*
 * Serializable holder for one order record, with seventeen fields and a getter and setter for
 * each; it carries no logic beyond storing values. The int fields read 0 until set, while every
 * reference field, the Double price included, reads null.
 */
package com.calriza.callsupad.db;

import java.io.Serializable;

public class DBOrderRecordBean implements Serializable {
    /**
     * A boxed Long, so null can mark a record that has not been given an id yet.
     */
    private Long id;
    private String orderNo;
    /**
     * orderType and orderStatus are plain ints with no range check in the setters. Any value is
     * accepted, and 0 cannot be told apart from never set.
     */
    private int orderType;
    private int orderStatus;
    /**
     * Held as text rather than a date type, so its format is whatever the caller supplies.
     */
    private String createTime;
    private String productId;
    /**
     * priceText and price are set independently, and nothing here keeps the display string and the
     * number in agreement; for example, price can be 4.99 while priceText is still null.
     */
    private String priceText;
    private Double price;
    private String currency;
    private String planName;
    private String number;
    private String iso;
    private String userSip;
    /**
     * A primitive int, so an unset count reads 0 rather than null.
     */
    private int points;
    private String token;
    private String detailsOrderId;
    private String environment;

    public DBOrderRecordBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        // Auto-boxing lets callers pass a plain double; passing null clears the price.
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getUserSip() {
        return userSip;
    }

    public void setUserSip(String userSip) {
        this.userSip = userSip;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDetailsOrderId() {
        return detailsOrderId;
    }

    public void setDetailsOrderId(String detailsOrderId) {
        this.detailsOrderId = detailsOrderId;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }
}
