/*
 * Order creation result holding orderNo and productId, the same field names ReqVerifyOrderBean
 * carries.
 */
package com.calriza.callsupad.bean.res;

public class ResBuildOrderBean {

    private String orderNo;
    private String productId;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
}
