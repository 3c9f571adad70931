/*
 * Order details: price, currency, product id, order type, phone number with its iso, and suite id.
 * toString serialises them through fastjson. Fields left null are dropped by default, but
 * orderType is always written.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqBuildOrderBean {

    /**
     * A boxed Double, so a price that is never set stays null and is left out of the JSON rather
     * than sent as 0.0.
     */
    private Double price;
    private String currencyCode;
    private String productId;
    /**
     * Takes a plain int such as Constants.OrderType.getStatus() returns; NUMBER gives 2. Nothing
     * here checks the range.
     */
    private int orderType;
    private String phoneNumber;
    private String phoneNumberIso;
    private String suiteId;

    public Double getPrice() { return price; }
    public void setPrice(Double price) { this.price = price; }
    public String getCurrencyCode() { return currencyCode; }
    public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public int getOrderType() { return orderType; }
    public void setOrderType(int orderType) { this.orderType = orderType; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getPhoneNumberIso() { return phoneNumberIso; }
    public void setPhoneNumberIso(String phoneNumberIso) { this.phoneNumberIso = phoneNumberIso; }
    public String getSuiteId() { return suiteId; }
    public void setSuiteId(String suiteId) { this.suiteId = suiteId; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
