/*
 * Request body for verifying a purchase: product, order number, purchase token, environment,
 * transaction id and pk, rendered as JSON by fastjson in toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqVerifyOrderBean {

    /**
     * productId and orderNo share their names with the two fields of ResBuildOrderBean.
     */
    private String productId;
    /**
     * The first five fields match, in name and order, the parameters of
     * NetRequestContract.reqVerifyOrder; pk is not among those parameters.
     */
    private String orderNo;
    private String purchaseToken;
    private String environment;
    private String transactionId;
    private String pk;

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getPurchaseToken() { return purchaseToken; }
    public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
    public String getEnvironment() { return environment; }
    public void setEnvironment(String environment) { this.environment = environment; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
