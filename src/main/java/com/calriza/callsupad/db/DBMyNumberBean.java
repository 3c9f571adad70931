/*
 * Serializable holder for one of the user's numbers, stored through DBMyNumberBeanDao. Identity
 * rests solely on id: equals and hashCode compare only it, and toString renders the bean as JSON
 * through fastjson.
 */
package com.calriza.callsupad.db;

import com.alibaba.fastjson.JSON;
import java.io.Serializable;
import java.util.Objects;

public class DBMyNumberBean implements Serializable {
    /**
     * An Integer, while the DAO keys rows by Long; the DAO widens it on read and narrows the row
     * id to int after insert.
     */
    private Integer id;
    private String numberId;
    private String phoneNumber;
    private String nickname;
    private String iso;
    private String validDate;
    /**
     * Kept as a single string column; any structure inside it is left to callers.
     */
    private String outboundSuiteList;
    private boolean muteFlag;
    private boolean ariplaneModeFlag;
    private boolean openVoiceMail;
    private boolean defaultVoiceMail;
    private String voiceMailGreet;

    public DBMyNumberBean() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNumberId() {
        return numberId;
    }

    public void setNumberId(String numberId) {
        this.numberId = numberId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getOutboundSuiteList() {
        return outboundSuiteList;
    }

    public void setOutboundSuiteList(String outboundSuiteList) {
        this.outboundSuiteList = outboundSuiteList;
    }

    public boolean getMuteFlag() {
        return muteFlag;
    }

    public void setMuteFlag(boolean muteFlag) {
        this.muteFlag = muteFlag;
    }

    public boolean getAriplaneModeFlag() {
        return ariplaneModeFlag;
    }

    public void setAriplaneModeFlag(boolean ariplaneModeFlag) {
        this.ariplaneModeFlag = ariplaneModeFlag;
    }

    public boolean getOpenVoiceMail() {
        return openVoiceMail;
    }

    public void setOpenVoiceMail(boolean openVoiceMail) {
        this.openVoiceMail = openVoiceMail;
    }

    public boolean getDefaultVoiceMail() {
        return defaultVoiceMail;
    }

    public void setDefaultVoiceMail(boolean defaultVoiceMail) {
        this.defaultVoiceMail = defaultVoiceMail;
    }

    public String getVoiceMailGreet() {
        return voiceMailGreet;
    }

    public void setVoiceMailGreet(String voiceMailGreet) {
        this.voiceMailGreet = voiceMailGreet;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans are equal when they are the same instance, or when both have the same non-null
        // id whatever their other fields hold. Two distinct beans with null ids, as before insert,
        // are never equal.
        return this == o || (o instanceof DBMyNumberBean && id != null && id.equals(((DBMyNumberBean) o).id));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: beans with equal ids hash alike, and a null id hashes to 0.
        // Changing id while the bean sits in a hash-based collection would leave it in the wrong
        // bucket.
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        // Serializes through fastjson, so the output follows its default getter-based rules.
        return JSON.toJSONString(this);
    }
}
