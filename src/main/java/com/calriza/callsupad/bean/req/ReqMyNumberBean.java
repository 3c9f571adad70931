/*
 * Holds one phone number string. toString writes it as JSON through fastjson.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqMyNumberBean {

    private String phoneNumber;

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
