/*
 * getRewardedAdCallback adapts the ad library's callback: it notes an earned reward and, on close,
 * passes that to onAdClosed.
 */
package com.calriza.callsupad.contract;

import com.calriza.callsupad.bean.AdBean;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

/**
 * Callbacks of a shown rewarded ad; onAdClosed tells whether the reward was earned.
 */
public abstract class MyRewardedAdListener {
    private AdBean adBean;
    private boolean rewarded;

    public void setAdBean(AdBean adBean) {
        this.adBean = adBean;
    }

    public RewardedAdCallback getRewardedAdCallback() {
        return new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Counts only if it fires before close; the flag lives on the listener, so every
                // callback made from it shares the flag.
                rewarded = true;
            }

            @Override
            public void onRewardedAdClosed() {
                onAdClosed(rewarded);
                // Reset after reporting so the next ad shown with this listener starts unrewarded.
                rewarded = false;
            }
        };
    }

    public void onNothing() {
    }

    public abstract void onShow(AdBean adBean);

    public abstract void onAdClicked(AdBean adBean);

    public abstract void onAdClosed(boolean reward);
}
