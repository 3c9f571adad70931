/*
 * One voicemail entry: a long id, the phoneNumber and callee, a path string and an int duration.
 */
package com.calriza.callsupad.bean.res;

public class ResVoiceMailBean {

    /**
     * reqSetVoiceMailRead takes its id as a String, so this long must be converted before that
     * call.
     */
    private long id;
    private String phoneNumber;
    private String callee;
    private String path;
    private int duration;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getCallee() { return callee; }
    public void setCallee(String callee) { this.callee = callee; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
}
