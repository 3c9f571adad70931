/*
 * Mutable account record of ids, credentials, connection details, point totals, daily limits and
 * intervals, plus four flags. There is no logic here: each field has a plain getter and setter.
 * Fields left unset read as null, 0 or false. fastjson and other bean mappers go through these
 * accessors, so the property names come from the getter names.
 */
package com.calriza.callsupad.bean;

public class AccountBean {

    /**
     * A long rather than an int, so ids above 2147483647 still fit.
     */
    private long id;
    private String appId;
    private String sip;
    private String password;
    /**
     * Stored and returned as given, with no copy or check.
     */
    private String token;
    private String iso;
    private String imIp;
    /**
     * Kept as a String, not a number, so code that needs a port value must parse it and handle
     * text that is not numeric.
     */
    private String imTcpPort;
    /**
     * The ints from here through videoPoints read 0 when never set. A caller cannot tell a real 0
     * from a missing value.
     */
    private int totalPoints;
    private int maxDailyWheels;
    private int maxDailyAdmobVideos;
    private int wheelInterval;
    private int videoInterval;
    private int checkinPointsTotal;
    private int videoPoints;
    /**
     * The boolean getters use the "is" prefix, so bean tools name the property without it. For
     * example, isWheelExceed() maps to "wheelExceed". A missing value reads false.
     */
    private boolean adClickAdmobExceed;
    private boolean videoAdmobExceed;
    /**
     * Like the other flags, its getter is isFirstChargeFlag(), so the property name stays
     * "firstChargeFlag".
     */
    private boolean firstChargeFlag;
    private boolean wheelExceed;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getSip() { return sip; }
    public void setSip(String sip) { this.sip = sip; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getIso() { return iso; }
    public void setIso(String iso) { this.iso = iso; }
    public String getImIp() { return imIp; }
    public void setImIp(String imIp) { this.imIp = imIp; }
    public String getImTcpPort() { return imTcpPort; }
    public void setImTcpPort(String imTcpPort) { this.imTcpPort = imTcpPort; }
    public int getTotalPoints() { return totalPoints; }
    public void setTotalPoints(int totalPoints) { this.totalPoints = totalPoints; }
    public int getMaxDailyWheels() { return maxDailyWheels; }
    public void setMaxDailyWheels(int maxDailyWheels) { this.maxDailyWheels = maxDailyWheels; }
    public int getMaxDailyAdmobVideos() { return maxDailyAdmobVideos; }
    public void setMaxDailyAdmobVideos(int maxDailyAdmobVideos) { this.maxDailyAdmobVideos = maxDailyAdmobVideos; }
    public int getWheelInterval() { return wheelInterval; }
    public void setWheelInterval(int wheelInterval) { this.wheelInterval = wheelInterval; }
    public int getVideoInterval() { return videoInterval; }
    public void setVideoInterval(int videoInterval) { this.videoInterval = videoInterval; }
    public int getCheckinPointsTotal() { return checkinPointsTotal; }
    public void setCheckinPointsTotal(int checkinPointsTotal) { this.checkinPointsTotal = checkinPointsTotal; }
    public int getVideoPoints() { return videoPoints; }
    public void setVideoPoints(int videoPoints) { this.videoPoints = videoPoints; }
    public boolean isAdClickAdmobExceed() { return adClickAdmobExceed; }
    public void setAdClickAdmobExceed(boolean adClickAdmobExceed) { this.adClickAdmobExceed = adClickAdmobExceed; }
    public boolean isVideoAdmobExceed() { return videoAdmobExceed; }
    public void setVideoAdmobExceed(boolean videoAdmobExceed) { this.videoAdmobExceed = videoAdmobExceed; }
    public boolean isFirstChargeFlag() { return firstChargeFlag; }
    public void setFirstChargeFlag(boolean firstChargeFlag) { this.firstChargeFlag = firstChargeFlag; }
    public boolean isWheelExceed() { return wheelExceed; }
    public void setWheelExceed(boolean wheelExceed) { this.wheelExceed = wheelExceed; }
}
