/*
 * Request body holding a single fcmToken string, rendered as JSON by fastjson in toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqUpdateFcmTokenBean {

    private String fcmToken;

    public String getFcmToken() { return fcmToken; }
    public void setFcmToken(String fcmToken) { this.fcmToken = fcmToken; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
