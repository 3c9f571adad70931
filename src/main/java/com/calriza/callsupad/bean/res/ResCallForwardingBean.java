/*
 * Forwarding settings as read back: an on or off flag plus iso and number strings.
 */
package com.calriza.callsupad.bean.res;

public class ResCallForwardingBean {

    /**
     * A boolean here, while ReqSetTransferBean and reqSetTransferNumber send the same setting as
     * an int.
     */
    private boolean openTransfer;
    private String transferIso;
    private String transferNumber;

    public boolean isOpenTransfer() { return openTransfer; }
    public void setOpenTransfer(boolean openTransfer) { this.openTransfer = openTransfer; }
    public String getTransferIso() { return transferIso; }
    public void setTransferIso(String transferIso) { this.transferIso = transferIso; }
    public String getTransferNumber() { return transferNumber; }
    public void setTransferNumber(String transferNumber) { this.transferNumber = transferNumber; }
}
