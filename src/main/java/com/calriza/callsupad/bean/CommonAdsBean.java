package com.calriza.callsupad.bean;

import java.util.List;

/**
 * Ad configuration for one place: an int status and two lists of AdSourceBean. The setters keep
 * the list they are given rather than a copy, and each list stays null until set.
 */
public class CommonAdsBean {

    private int adStatus;
    private String adPlace;
    private List<AdSourceBean> adSourceAdmob;
    private List<AdSourceBean> adSourceInternal;

    public int getAdStatus() { return adStatus; }
    public void setAdStatus(int adStatus) { this.adStatus = adStatus; }
    public String getAdPlace() { return adPlace; }
    public void setAdPlace(String adPlace) { this.adPlace = adPlace; }
    public List<AdSourceBean> getAdSourceAdmob() { return adSourceAdmob; }
    public void setAdSourceAdmob(List<AdSourceBean> adSourceAdmob) { this.adSourceAdmob = adSourceAdmob; }
    public List<AdSourceBean> getAdSourceInternal() { return adSourceInternal; }
    public void setAdSourceInternal(List<AdSourceBean> adSourceInternal) { this.adSourceInternal = adSourceInternal; }
}
