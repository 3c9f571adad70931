/*
 * Pairs an int count, 0 until set, with a date string. Same shape as ADClickCountBean.
 */
package com.calriza.callsupad.bean;

public class TodayWheelBean {

    private int count;
    private String date;

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
