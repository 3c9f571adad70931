/*
 * Holds one order number string. toString writes it as JSON through fastjson.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqOrderRecordBean {

    private String orderNo;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
