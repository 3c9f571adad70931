/*
 * Holds an int todayPoints, 0 until set, alongside a date string.
 */
package com.calriza.callsupad.bean;

public class TodayPointsBean {

    private int todayPoints;
    private String date;

    public int getTodayPoints() { return todayPoints; }
    public void setTodayPoints(int todayPoints) { this.todayPoints = todayPoints; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
