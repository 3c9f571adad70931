package com.calriza.callsupad.bean;

/** A call that rang while the app could not take it (unhandle_income_call): its room, the parties and when. */
public class UnhandleIncomeBean {

    private String roomID;
    private String caller;
    private String callee;
    private long time;

    public String getRoomID() { return roomID; }
    public void setRoomID(String roomID) { this.roomID = roomID; }
    public String getCaller() { return caller; }
    public void setCaller(String caller) { this.caller = caller; }
    public String getCallee() { return callee; }
    public void setCallee(String callee) { this.callee = callee; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
}
