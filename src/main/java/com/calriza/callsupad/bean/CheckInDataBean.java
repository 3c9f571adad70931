/*
 * Mutable holder of a start time, an end time and a points value. All three are ints that read 0
 * until set.
 */
package com.calriza.callsupad.bean;

public class CheckInDataBean {

    private int startTime;
    private int endTime;
    private int points;

    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public int getPoints() { return points; }
    public void setPoints(int points) { this.points = points; }
}
