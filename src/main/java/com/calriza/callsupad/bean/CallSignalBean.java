/*
 * Serializable, mutable record of one call signalling message: message tag, parties, call type,
 * room, direction, language, app and user ids, sip, caller nickname, event, DTMF, and the server's
 * error code and message. Apart from the boxed errcode, every field is a String. toString renders
 * the whole object as JSON through fastjson.
 */
package com.calriza.callsupad.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class CallSignalBean implements Serializable {

    private String msgtag;
    private String caller;
    private String callee;
    private String callType;
    /**
     * A String, not a boolean, so readers compare its text value. Its getter getIsSip() gives the
     * JSON property name "isSip".
     */
    private String isSip;
    private String roomID;
    private String direction;
    private String language;
    private String appid;
    private String userid;
    private String sip;
    private String callerNick;
    private String event;
    /**
     * Held as text, so multiple digits or symbols fit in one value.
     */
    private String dtmf;
    /** The server's answer to a request (0 accepted) and its message; unset in what the app sends. */
    private Integer errcode;
    private String errmsg;

    public String getMsgtag() { return msgtag; }
    public void setMsgtag(String msgtag) { this.msgtag = msgtag; }
    public String getCaller() { return caller; }
    public void setCaller(String caller) { this.caller = caller; }
    public String getCallee() { return callee; }
    public void setCallee(String callee) { this.callee = callee; }
    public String getCallType() { return callType; }
    public void setCallType(String callType) { this.callType = callType; }
    public String getIsSip() { return isSip; }
    public void setIsSip(String isSip) { this.isSip = isSip; }
    public String getRoomID() { return roomID; }
    public void setRoomID(String roomID) { this.roomID = roomID; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getSip() { return sip; }
    public void setSip(String sip) { this.sip = sip; }
    public String getCallerNick() { return callerNick; }
    public void setCallerNick(String callerNick) { this.callerNick = callerNick; }
    public String getEvent() { return event; }
    public void setEvent(String event) { this.event = event; }
    public String getDtmf() { return dtmf; }
    public void setDtmf(String dtmf) { this.dtmf = dtmf; }
    /**
     * Returns the boxed value, which is null when never set. Comparing it directly to an int
     * unboxes it and throws NullPointerException in that case.
     */
    public Integer getErrcode() { return errcode; }
    public void setErrcode(Integer errcode) { this.errcode = errcode; }
    public String getErrmsg() { return errmsg; }
    public void setErrmsg(String errmsg) { this.errmsg = errmsg; }

    /**
     * Serialises through the getters. Under fastjson's default features null fields are left out,
     * so an unset errcode or errmsg does not appear in the output.
     */
    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
