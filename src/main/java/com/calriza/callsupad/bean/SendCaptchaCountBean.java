/*
 * Pairs a date string with an int count, which is 0 until set. toString writes both as JSON
 * through fastjson.
 */
package com.calriza.callsupad.bean;

import com.alibaba.fastjson.JSONObject;

public class SendCaptchaCountBean {

    private String date;
    private int count;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
