// Stand-in for Google Mobile Ads (play-services-ads 19.x), written for this project: no network, no real ads.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

/** A placeholder ad: a headline and a call to action, no icon, rating or advertiser. */
public class UnifiedNativeAd {
    private final AdListener listener;
    private final MediaContent mediaContent = new MediaContent() {
    };

    public UnifiedNativeAd(AdListener listener) {
        this.listener = listener;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public String getHeadline() {
        return "Test ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    void click() {
        if (listener != null) listener.onAdClicked();
    }
}
