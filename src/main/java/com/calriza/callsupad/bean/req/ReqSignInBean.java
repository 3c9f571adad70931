/*
 * Sign-in request body with device, package, platform and version identity plus the sip and
 * password values, held in getter and setter pairs and turned into JSON text by toString through
 * fastjson.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqSignInBean {

    private String deviceId;
    private String pk;
    private String platform;
    private String version;
    /**
     * Left at 0 when never set, since a primitive field cannot be null.
     */
    private int versionCode;
    private String sip;
    private String password;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getSip() { return sip; }
    public void setSip(String sip) { this.sip = sip; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /**
     * fastjson builds the text from the getters, so password and sip appear in it like the other
     * fields.
     */
    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
