/*
 * Response with five CommonAdsBean slots: start, account, closeCheckInPoints, wheel and video.
 * Each slot stays null until its setter runs.
 */
package com.calriza.callsupad.bean.res;

import com.calriza.callsupad.bean.CommonAdsBean;

/**
 * Has no toString, unlike the request beans, so printing it gives Object's default text.
 */
public class ResAdsBean {

    private CommonAdsBean startAds;
    private CommonAdsBean accountAds;
    private CommonAdsBean closeCheckInPoints;
    private CommonAdsBean wheelAds;
    private CommonAdsBean videoAds;

    public CommonAdsBean getStartAds() { return startAds; }
    public void setStartAds(CommonAdsBean startAds) { this.startAds = startAds; }
    public CommonAdsBean getAccountAds() { return accountAds; }
    public void setAccountAds(CommonAdsBean accountAds) { this.accountAds = accountAds; }
    public CommonAdsBean getCloseCheckInPoints() { return closeCheckInPoints; }
    public void setCloseCheckInPoints(CommonAdsBean closeCheckInPoints) { this.closeCheckInPoints = closeCheckInPoints; }
    public CommonAdsBean getWheelAds() { return wheelAds; }
    public void setWheelAds(CommonAdsBean wheelAds) { this.wheelAds = wheelAds; }
    public CommonAdsBean getVideoAds() { return videoAds; }
    public void setVideoAds(CommonAdsBean videoAds) { this.videoAds = videoAds; }
}
