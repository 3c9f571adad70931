/*
 * Four strings that describe an ad slot: place, source name, format type and place ID.
 * TAdGmRewardedBean extends it to carry a loaded RewardedAd with the same strings.
 */
package com.calriza.callsupad.bean;

public class AdBean {

    private String adPlace;
    private String adSourceName;
    private String adFormatType;
    /**
     * Same name as AdSourceBean's adPlaceID, as are adSourceName and adFormatType, so values can
     * be copied between the two field by field.
     */
    private String adPlaceID;

    public String getAdPlace() { return adPlace; }
    public void setAdPlace(String adPlace) { this.adPlace = adPlace; }
    public String getAdSourceName() { return adSourceName; }
    public void setAdSourceName(String adSourceName) { this.adSourceName = adSourceName; }
    public String getAdFormatType() { return adFormatType; }
    public void setAdFormatType(String adFormatType) { this.adFormatType = adFormatType; }
    public String getAdPlaceID() { return adPlaceID; }
    public void setAdPlaceID(String adPlaceID) { this.adPlaceID = adPlaceID; }
}
