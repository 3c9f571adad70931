/*
 * One ad source entry: an int status plus place ID, format type and source name strings.
 * CommonAdsBean holds lists of these.
 */
package com.calriza.callsupad.bean;

public class AdSourceBean {

    /**
     * A primitive int, so it reads 0 when never set and cannot be told apart from an explicit 0.
     */
    private int adStatus;
    private String adPlaceID;
    private String adFormatType;
    private String adSourceName;

    public int getAdStatus() { return adStatus; }
    public void setAdStatus(int adStatus) { this.adStatus = adStatus; }
    public String getAdPlaceID() { return adPlaceID; }
    public void setAdPlaceID(String adPlaceID) { this.adPlaceID = adPlaceID; }
    public String getAdFormatType() { return adFormatType; }
    public void setAdFormatType(String adFormatType) { this.adFormatType = adFormatType; }
    public String getAdSourceName() { return adSourceName; }
    public void setAdSourceName(String adSourceName) { this.adSourceName = adSourceName; }
}
