/*
 * Holds a display number, a prefix, a code and a number as strings. toString renders them as JSON
 * through fastjson.
 */
package com.calriza.callsupad.bean;

import com.alibaba.fastjson.JSONObject;

public class NumberFabric {

    private String disNumber;
    private String prefix;
    /**
     * Unlike the other three fields, it starts as an empty string instead of null. String
     * operations on it work before any setCode call, though setCode(null) can still make it null.
     */
    private String code = "";
    private String number;

    public String getDisNumber() { return disNumber; }
    public void setDisNumber(String disNumber) { this.disNumber = disNumber; }
    public String getPrefix() { return prefix; }
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
