/*
 * Login message: msgtag and msgid as in SHearbeatBean, followed by user, app, device, iso, pk,
 * platform, version, token and sip fields. Callers fill it through setters, and toString produces
 * the JSON text through fastjson from the getters, so token and sip are included in that text.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class SLoginBean {

    private String msgtag;
    private String msgid;
    /**
     * Primitive long: an unset userId is sent as 0 and not omitted, so 0 cannot tell a missing
     * user from one set to 0.
     */
    private long userId;
    private String appId;
    private String deviceId;
    private String iso;
    private String pk;
    private String platform;
    private String version;
    /**
     * Also primitive, so it reads 0 until setVersionCode is called.
     */
    private int versionCode;
    /**
     * Unlike the Req beans, this message carries a token field.
     */
    private String token;
    private String sip;

    public String getMsgtag() { return msgtag; }
    public void setMsgtag(String msgtag) { this.msgtag = msgtag; }
    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }
    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSip() { return sip; }
    public void setSip(String sip) { this.sip = sip; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
