/*
 * Request body carrying one number's forwarding settings, kept in plain getter and setter pairs
 * and turned into JSON text by fastjson in toString. Nothing here checks the values.
 */
package com.calriza.callsupad.bean.req;

import com.alibaba.fastjson.JSONObject;

public class ReqSetTransferBean {

    private long phoneNumberId;
    /**
     * An int here, while ResCallForwardingBean reads the same setting back as a boolean.
     */
    private int openTransfer;
    private String transferIso;
    private String transferNumber;

    public long getPhoneNumberId() { return phoneNumberId; }
    public void setPhoneNumberId(long phoneNumberId) { this.phoneNumberId = phoneNumberId; }
    public int getOpenTransfer() { return openTransfer; }
    public void setOpenTransfer(int openTransfer) { this.openTransfer = openTransfer; }
    public String getTransferIso() { return transferIso; }
    public void setTransferIso(String transferIso) { this.transferIso = transferIso; }
    public String getTransferNumber() { return transferNumber; }
    public void setTransferNumber(String transferNumber) { this.transferNumber = transferNumber; }

    @Override
    public String toString() { return JSONObject.toJSONString(this); }
}
