/*
 * Two strings, a device id and a platform, that toString turns into JSON text through fastjson. A
 * null value is omitted under default settings.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqAccountInfoBean {

    private String deviceId;
    private String platform;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
