/*
 * Mutable holder for one stored message that extends BaseBean. DBMessageBeanDao writes its fifteen
 * fields to table columns in declaration order and fills them back from a cursor. The int and
 * boolean fields default to zero and false when never set, while the reference fields stay null.
 */
package com.calriza.callsupad.db;

import com.calriza.callsupad.base.BaseBean;
import java.util.Date;

public class DBMessageBean extends BaseBean {
    /**
     * Null until the message is inserted; the DAO then copies the generated row id here.
     */
    private Long id;
    private String mNum;
    private String hCode;
    private String hNum;
    private String content;
    private String netPath;
    private int status;
    private boolean read;
    private boolean mine;
    private int msgType;
    private String localPath;
    private String attach;
    /**
     * Stored by reference, so changing the Date passed to setDate afterwards also changes this
     * bean.
     */
    private Date date;
    private String userSip;
    private String hDisNum;

    public DBMessageBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMNum() {
        return mNum;
    }

    public void setMNum(String mNum) {
        this.mNum = mNum;
    }

    public String getHCode() {
        return hCode;
    }

    public void setHCode(String hCode) {
        this.hCode = hCode;
    }

    public String getHNum() {
        return hNum;
    }

    public void setHNum(String hNum) {
        this.hNum = hNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNetPath() {
        return netPath;
    }

    public void setNetPath(String netPath) {
        this.netPath = netPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Named getRead rather than isRead. DBMessageBeanDao reads the flag through this getter, so
     * renaming it means changing the DAO too.
     */
    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean getMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getUserSip() {
        return userSip;
    }

    public void setUserSip(String userSip) {
        this.userSip = userSip;
    }

    public String getHDisNum() {
        return hDisNum;
    }

    public void setHDisNum(String hDisNum) {
        this.hDisNum = hDisNum;
    }
}
