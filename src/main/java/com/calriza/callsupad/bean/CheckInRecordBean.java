/*
 * Pairs a date string with a list of Integer check-ins. The list is null until set.
 */
package com.calriza.callsupad.bean;

import java.util.List;

public class CheckInRecordBean {

    private String date;
    private List<Integer> checkIns;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public List<Integer> getCheckIns() { return checkIns; }
    /**
     * Stores the reference it is given, so later changes to that list show through this bean.
     */
    public void setCheckIns(List<Integer> checkIns) { this.checkIns = checkIns; }
}
