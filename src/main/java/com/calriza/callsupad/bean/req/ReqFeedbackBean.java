/*
 * Six strings: content, image paths, pk, version, version code and platform. toString renders them
 * through fastjson and drops nulls by default.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqFeedbackBean {

    private String content;
    /**
     * A single String rather than a list, so several paths must be joined into one value before
     * setting.
     */
    private String imagePaths;
    private String pk;
    private String version;
    /**
     * A String here, so an int version code must be converted before it is set.
     */
    private String versionCode;
    private String platform;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImagePaths() { return imagePaths; }
    public void setImagePaths(String imagePaths) { this.imagePaths = imagePaths; }
    public String getPk() { return pk; }
    public void setPk(String pk) { this.pk = pk; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
