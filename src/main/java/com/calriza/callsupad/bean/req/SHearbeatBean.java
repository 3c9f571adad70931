/*
 * Message holding only msgtag and msgid, the same two fields that open SLoginBean, rendered as
 * JSON by fastjson in toString.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class SHearbeatBean {

    private String msgtag;
    private String msgid;

    public String getMsgtag() { return msgtag; }
    public void setMsgtag(String msgtag) { this.msgtag = msgtag; }
    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
