/*
 * Serializable record, through BaseBean, of a display number with its name and a long bid. The bid
 * reads 0 until set.
 */
package com.calriza.callsupad.bean;

import com.calriza.callsupad.base.BaseBean;

public class DisRecordBean extends BaseBean {

    private String displayNumber;
    private String name;
    private long bid;

    public String getDisplayNumber() { return displayNumber; }
    public void setDisplayNumber(String displayNumber) { this.displayNumber = displayNumber; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getBid() { return bid; }
    public void setBid(long bid) { this.bid = bid; }
}
