/*
 * Preloads Admob interstitial ads into a first-in first-out cache and shows them on demand. The
 * constructor starts loading when the ads config is enabled. loadingGmAds then chains itself, with
 * each finished load starting the next, so at most one request is in flight and the cache fills up
 * to maxLoading. Each load uses a randomly picked ad source, and all failures share one counter.
 * show takes the oldest ad, routes its click and close callbacks to the caller's listener, reports
 * when the cache empties and, with replenish set, loads again.
 */
package com.calriza.callsupad.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calriza.callsupad.bean.AdBean;
import com.calriza.callsupad.bean.AdSourceBean;
import com.calriza.callsupad.bean.CommonAdsBean;
import com.calriza.callsupad.contract.MyAdListener;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Keeps up to maxLoading loaded Admob interstitial ads cached and shows them oldest first.
 */
public class MyInterstitialAdHelper {
    private static final String TAG = "MyInterstitialAdHelper";
    /**
     * Failures are counted over the helper's whole life and never reset here. After three,
     * loadingGmAds stops for good, even if the cache later empties.
     */
    private static final int NUMBER_OF_ALLOWED_ERRORS = 3;

    /**
     * Loaded ads not yet shown, in load order; index 0 is shown next.
     */
    private final List<LoadedAd> gmAdBeans = new ArrayList<>();
    private final Context mContext;
    private final int maxLoading;
    private final boolean replenish;
    private final CommonAdsBean adsBean;
    private final OnAvailableListener availableListener;
    /**
     * Set from the config only when its status is 1; otherwise it stays null and every load
     * attempt returns at once.
     */
    private List<AdSourceBean> gmAdSourceBeans;
    private int gmLoadingFailureSize;
    /**
     * True while a request is outstanding; it stops a second load from starting before the first
     * callback arrives.
     */
    private boolean loading;

    public MyInterstitialAdHelper(Builder builder) {
        this.mContext = builder.context;
        this.maxLoading = builder.maxLoading;
        this.adsBean = builder.adsBean;
        this.replenish = builder.replenish;
        this.availableListener = builder.availableListener;
        // A null config or a status other than 1 leaves the helper idle: haveAd stays false and
        // show does nothing.
        if (adsBean != null && adsBean.getAdStatus() == 1) {
            gmAdSourceBeans = adsBean.getAdSourceAdmob();
            loadingGmAds();
        }
    }

    public boolean haveAd() {
        return !gmAdBeans.isEmpty();
    }

    private void loadingGmAds() {
        // Returns when a load is already running, there are no sources, the failure limit is
        // reached or the cache is full. The Builder's default maxLoading of 0 means nothing ever
        // loads.
        if (loading || DataUtils.isEmpty(gmAdSourceBeans) || gmLoadingFailureSize >= NUMBER_OF_ALLOWED_ERRORS
                || gmAdBeans.size() >= maxLoading) {
            return;
        }
        // A source is picked at random on each attempt. With sources A (enabled) and B (disabled),
        // a run may hit B more than once before it reaches A.
        final AdSourceBean source = gmAdSourceBeans.get(new Random().nextInt(gmAdSourceBeans.size()));
        // A disabled source counts as a failure and retries at once; the recursion ends by the
        // third failure at the latest.
        if (source.getAdStatus() != 1) {
            gmLoadingFailureSize++;
            loadingGmAds();
            return;
        }
        final LoadedAd ad = new LoadedAd();
        // This AdBean records where the ad came from and is passed to the caller's listener on a
        // click.
        ad.adBean.setAdPlace(adsBean.getAdPlace());
        ad.adBean.setAdSourceName(source.getAdSourceName());
        ad.adBean.setAdFormatType(source.getAdFormatType());
        ad.adBean.setAdPlaceID(source.getAdPlaceID());
        ad.interstitialAd = new InterstitialAd(mContext);
        ad.interstitialAd.setAdUnitId(source.getAdPlaceID());
        ad.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing the flag before recursing lets the next load start. With maxLoading 2,
                // this loads A, then B, then stops.
                loading = false;
                gmAdBeans.add(ad);
                // Called for every loaded ad, not only when the cache goes from empty to
                // non-empty.
                if (availableListener != null) availableListener.onAvailable(true);
                loadingGmAds();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtils.e(TAG, "onAdFailedToLoad errorCode = " + errorCode);
                loading = false;
                gmLoadingFailureSize++;
                loadingGmAds();
            }

            @Override
            public void onAdClicked() {
                // ad.listener is set only when show is called, so any event before that is
                // dropped.
                if (ad.listener != null) ad.listener.onAdClicked(ad.adBean);
            }

            @Override
            public void onAdClosed() {
                if (ad.listener != null) ad.listener.onAdClosed();
            }
        });
        // Set before the request starts, so any call to loadingGmAds made while it runs returns at
        // once.
        loading = true;
        ad.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void show(MyAdListener listener) {
        if (gmAdBeans.isEmpty()) return;
        // Removing the ad before showing it means it is never shown twice; for example, a cache of
        // [A, B] shows A and leaves [B].
        LoadedAd ad = gmAdBeans.remove(0);
        ad.listener = listener;
        ad.interstitialAd.show();
        // Reports unavailable only when this call emptied the cache.
        if (gmAdBeans.isEmpty() && availableListener != null) {
            availableListener.onAvailable(false);
        }
        // Without replenish, show starts no new load, so once the first load chain has finished
        // the cache only shrinks.
        if (replenish) loadingGmAds();
    }

    /**
     * Bundles one Admob ad with the AdBean that describes it and the listener of the show call
     * that used it.
     */
    private static class LoadedAd {
        InterstitialAd interstitialAd;
        final AdBean adBean = new AdBean();
        MyAdListener listener;
    }

    /**
     * Plain builder whose unset fields keep Java defaults; the config and a maxLoading above 0
     * must be set for anything to load.
     */
    public static class Builder {
        public Context context;
        public int maxLoading;
        public CommonAdsBean adsBean;
        public boolean replenish = false;
        public OnAvailableListener availableListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMaxLoading(int maxLoading) {
            this.maxLoading = maxLoading;
            return this;
        }

        public Builder setReplenish(boolean replenish) {
            this.replenish = replenish;
            return this;
        }

        public Builder setAdsBean(CommonAdsBean adsBean) {
            this.adsBean = adsBean;
            return this;
        }

        public Builder setAvailableListener(OnAvailableListener availableListener) {
            this.availableListener = availableListener;
            return this;
        }

        public MyInterstitialAdHelper build() {
            return new MyInterstitialAdHelper(this);
        }
    }

    public interface OnAvailableListener {
        void onAvailable(boolean available);
    }
}
