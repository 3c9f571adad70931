/*
 * Holds one call-history row of the DBRECORD_BEAN table as read and written by DBRecordBeanDao.
 * The primitive long, int and boolean fields map to NOT NULL columns and default to 0 or false in
 * a new bean. The String fields and the id may be null. toString renders the bean as JSON through
 * fastjson.
 */
package com.calriza.callsupad.db;

import com.alibaba.fastjson.JSON;

public class DBRecordBean {
    private Long id;
    private String number;
    private String displayNumber;
    private String myNumber;
    private String callDate;
    /**
     * Primitive long stored as INTEGER NOT NULL. An unset value is written as 0 rather than NULL;
     * the same applies to endTiming.
     */
    private long callTiming;
    private long endTiming;
    private int callStatus;
    /**
     * Stored as INTEGER 1 or 0 by DbUtil.bind and read back as true for any non-zero value.
     */
    private boolean connect;
    private String roomId;

    public DBRecordBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getMyNumber() {
        return myNumber;
    }

    public void setMyNumber(String myNumber) {
        this.myNumber = myNumber;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public long getCallTiming() {
        return callTiming;
    }

    public void setCallTiming(long callTiming) {
        this.callTiming = callTiming;
    }

    public long getEndTiming() {
        return endTiming;
    }

    public void setEndTiming(long endTiming) {
        this.endTiming = endTiming;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    /**
     * Named getConnect rather than isConnect; DBRecordBeanDao calls this name directly.
     */
    public boolean getConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        // fastjson builds the text from the bean's getter-exposed properties, so adding a getter
        // also changes this output.
        return JSON.toJSONString(this);
    }
}
