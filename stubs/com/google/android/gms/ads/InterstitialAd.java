// Stand-in for Google Mobile Ads (play-services-ads 19.x), written for this project: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        FakeAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = !TextUtils.isEmpty(adUnitId);
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    /** Opens the ad, which closes by itself after {@link FakeAds#SHOW_MILLIS}; does nothing unless loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        FakeAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdOpened();
            }
        });
        FakeAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdClosed();
            }
        }, FakeAds.SHOW_MILLIS);
    }
}
