/*
 * Request body for sending one text message from one number to another, filled through setters and
 * rendered as JSON by fastjson in toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqSmsSendBean {

    private String fromNumber;
    private String toNumber;
    /**
     * Message text; nothing here limits its length or rejects null.
     */
    private String msg;

    public String getFromNumber() { return fromNumber; }
    public void setFromNumber(String fromNumber) { this.fromNumber = fromNumber; }
    public String getToNumber() { return toNumber; }
    public void setToNumber(String toNumber) { this.toNumber = toNumber; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
