/*
 * Text and link of an ad: image, title, description and URL strings, all null until set. toString
 * is not overridden, so printing shows Object's default form.
 */
package com.calriza.callsupad.bean;

public class QzInternalAd {

    private String adImg;
    private String adTitle;
    private String adDescription;
    private String adUrl;

    public String getAdImg() { return adImg; }
    public void setAdImg(String adImg) { this.adImg = adImg; }
    public String getAdTitle() { return adTitle; }
    public void setAdTitle(String adTitle) { this.adTitle = adTitle; }
    public String getAdDescription() { return adDescription; }
    public void setAdDescription(String adDescription) { this.adDescription = adDescription; }
    public String getAdUrl() { return adUrl; }
    public void setAdUrl(String adUrl) { this.adUrl = adUrl; }
}
