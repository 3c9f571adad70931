/*
 * Sign-up request body with platform, pk, device, version and iso fields, turned into JSON by
 * fastjson in toString; it shares five fields with ReqSignInBean but carries no sip or password.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqSignUpBean {

    private String platform;
    private String pk;
    private String deviceId;
    private String version;
    /**
     * Primitive, so an unset value is sent as 0 rather than left out.
     */
    private int versionCode;
    private String iso;

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
