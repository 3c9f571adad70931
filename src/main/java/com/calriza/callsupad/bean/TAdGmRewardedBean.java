/*
 * Adds a RewardedAd to AdBean's four slot strings, so one object carries the ad together with its
 * slot data.
 */
package com.calriza.callsupad.bean;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class TAdGmRewardedBean extends AdBean {

    private RewardedAd rewardedAd;

    public RewardedAd getRewardedAd() { return rewardedAd; }
    public void setRewardedAd(RewardedAd rewardedAd) { this.rewardedAd = rewardedAd; }
}
