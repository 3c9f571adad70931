/*
 * Plain mutable holder, not Serializable, for one record stored by DBNumFunctionBeanDao. It holds
 * two number strings, a code, a prefix and userSip, plus five boolean flags that default to false.
 */
package com.calriza.callsupad.db;

public class DBNumFunctionBean {
    /**
     * Null until inserted; the DAO then writes the generated row id here.
     */
    private Long id;
    private String realNumber;
    private String disNumber;
    private String code;
    private String prefix;
    private String userSip;
    /**
     * Each flag starts false and is stored in its own column by DBNumFunctionBeanDao. The DAO
     * reads and writes them through the get-prefixed getters below, so renaming a getter means
     * changing the DAO too.
     */
    private boolean mute;
    private boolean black;
    private boolean top;
    private boolean hide;
    private boolean delete;

    public DBNumFunctionBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRealNumber() {
        return realNumber;
    }

    public void setRealNumber(String realNumber) {
        this.realNumber = realNumber;
    }

    public String getDisNumber() {
        return disNumber;
    }

    public void setDisNumber(String disNumber) {
        this.disNumber = disNumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getUserSip() {
        return userSip;
    }

    public void setUserSip(String userSip) {
        this.userSip = userSip;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public boolean getTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean getHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean getDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
