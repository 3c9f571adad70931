/*
 * Holds one platform string. toString writes it as JSON through fastjson.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqCheckInBean {

    private String platform;

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
