/*
 * All-string record of a message's tag and id, the tag and id of an original message, and a room,
 * a language, an info user id and an info sip. Every field is null until set.
 */
package com.calriza.callsupad.bean;

import com.alibaba.fastjson.JSONObject;

public class MsgTagInfoBean {

    private String msgtag;
    private String msgid;
    /**
     * Kept apart from msgid and msgtag, so one object can hold its own id and tag next to another
     * message's.
     */
    private String oriMsgId;
    private String oriMsgTag;
    private String roomID;
    private String language;
    private String infoUserId;
    private String infoSip;

    public String getMsgtag() { return msgtag; }
    public void setMsgtag(String msgtag) { this.msgtag = msgtag; }
    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public String getOriMsgId() { return oriMsgId; }
    public void setOriMsgId(String oriMsgId) { this.oriMsgId = oriMsgId; }
    public String getOriMsgTag() { return oriMsgTag; }
    public void setOriMsgTag(String oriMsgTag) { this.oriMsgTag = oriMsgTag; }
    public String getRoomID() { return roomID; }
    public void setRoomID(String roomID) { this.roomID = roomID; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getInfoUserId() { return infoUserId; }
    public void setInfoUserId(String infoUserId) { this.infoUserId = infoUserId; }
    public String getInfoSip() { return infoSip; }
    public void setInfoSip(String infoSip) { this.infoSip = infoSip; }

    /**
     * Writes JSON through the getters, so each key follows the getter name. For example,
     * getInfoSip gives "infoSip". Null fields are dropped under fastjson defaults.
     */
    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
