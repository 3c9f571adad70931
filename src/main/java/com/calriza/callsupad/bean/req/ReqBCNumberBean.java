/*
 * Four string filters (iso, region, pattern and area code) plus an int size. toString renders them
 * as JSON through fastjson. Null strings are dropped by default, while size always appears, as 0
 * if never set.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqBCNumberBean {

    private String iso;
    private String region;
    /**
     * A primitive, so it cannot be left out of the JSON and is sent as 0 when unset.
     */
    private int size;
    private String pattern;
    private String areaCode;

    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public String getPattern() { return pattern; }
    public void setPattern(String pattern) { this.pattern = pattern; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
