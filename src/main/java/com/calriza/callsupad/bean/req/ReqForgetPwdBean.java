/*
 * Holds one email string. toString writes it as JSON through fastjson.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqForgetPwdBean {

    private String email;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
