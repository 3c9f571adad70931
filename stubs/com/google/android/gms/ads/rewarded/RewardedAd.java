// Stand-in for Google Mobile Ads (play-services-ads 19.x), written for this project: no network, no real ads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FakeAds;

/** When shown: opened, then after {@link FakeAds#SHOW_MILLIS} the reward is earned and the ad closes. */
public final class RewardedAd {
    private final String adUnitId;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        FakeAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (callback == null) return;
                if (loaded) callback.onRewardedAdLoaded();
                else callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final int error = shown ? RewardedAdCallback.ERROR_CODE_AD_REUSED : loaded ? -1 : RewardedAdCallback.ERROR_CODE_NOT_READY;
        shown = shown || loaded;
        FakeAds.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) callback.onRewardedAdFailedToShow(error);
                else callback.onRewardedAdOpened();
            }
        });
        if (error >= 0) return;
        FakeAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                callback.onRewardedAdClosed();
            }
        }, FakeAds.SHOW_MILLIS);
    }
}
