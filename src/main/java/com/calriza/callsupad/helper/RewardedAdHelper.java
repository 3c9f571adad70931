/*
 * Keeps a queue of preloaded AdMob rewarded ads for one placement and shows them one at a time.
 * Building the helper starts loading at once. Each successful load is queued, reported through
 * OnAvailableListener and followed by another load until maxLoading ads are held, while disabled
 * sources and failed loads add to a failure count. show() plays the oldest queued ad, removes it,
 * reports when the queue empties and, if replenish is set, loads again.
 */
package com.calriza.callsupad.helper;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.AdSourceBean;
import com.calriza.callsupad.bean.CommonAdsBean;
import com.calriza.callsupad.bean.TAdGmRewardedBean;
import com.calriza.callsupad.contract.MyRewardedAdListener;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RewardedAdHelper {
    private static final String TAG = "RewardedAdHelper";


    /**
     * Failures are counted over the helper's whole life and never reset, so after three failures
     * no more ads load, even when show() replenishes.
     */
    private static final int NUMBER_OF_ALLOWED_ERRORS = 3;

    //装广告的
    private List<TAdGmRewardedBean> gmAdBeans;

    /**
     * True while at least one loaded ad is queued.
     */
    public boolean haveAd() {
        return !DataUtils.isEmpty(gmAdBeans);
    }


    private Context mContext;

    /**
     * Queue size at which loading stops; left at 0, nothing loads because the size check fails at
     * once.
     */
    private int maxLoading;
    private int gmLoadingFailureSize;

    /**
     * When true, every show() call starts a load to refill the queue.
     */
    private boolean replenish = false;

    private CommonAdsBean adsBean;
    private List<AdSourceBean> gmAdSourceBeans;

    private OnAvailableListener availableListener;

    private AccountBean accBean;

    public void clear() {
        this.adsBean = null;
        this.gmAdBeans = null;
    }

    /**
     * Loading starts from the constructor, so the context, ads bean and maxLoading must be set
     * before build().
     */
    public RewardedAdHelper(Builder builder) {

        this.accBean = AccountManage.getInstance().getSavedAccount();
        this.gmAdBeans = new ArrayList<>();
        this.mContext = builder.context;
        this.maxLoading = builder.maxLoading;
        this.adsBean = builder.adsBean;
        this.replenish = builder.replenish;
        this.availableListener = builder.availableListener;
        startLoading();
    }

    private void startLoading() {
        if (adsBean != null && adsBean.getAdStatus() == 1) {
            gmAdSourceBeans = adsBean.getAdSourceAdmob();
            loadingGmAds();
        }
    }

    private void loadingGmAds() {
        LogUtils.e(TAG, "loadingGmAds .......");
        // Loading stops after clear(), when the account's video limit is exceeded, there are no
        // sources or three failures have been counted.
        if (gmAdBeans != null && !accBean.isVideoAdmobExceed() && !DataUtils.isEmpty(gmAdSourceBeans) && gmLoadingFailureSize < NUMBER_OF_ALLOWED_ERRORS) {
            // Each successful load calls this again, so the queue fills until it reaches
            // maxLoading. For example, maxLoading 2 gives two loads, and the third call stops
            // here.
            if (gmAdBeans.size() < maxLoading) {

                // A disabled source counts as a failure, so a list of only disabled sources ends
                // loading after three picks.
                final AdSourceBean adSourceBean = gmAdSourceBeans.get(new Random().nextInt(gmAdSourceBeans.size()));
                if (adSourceBean.getAdStatus() != 1) {
                    gmLoadingFailureSize++;
                    loadingGmAds();
                    return;
                }

                final RewardedAd rewardedAd = new RewardedAd(mContext, adSourceBean.getAdPlaceID());


                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // clear() ran while this ad was loading: nothing is kept.
                        if (gmAdBeans == null) return;

                        TAdGmRewardedBean gmRewardedBean = new TAdGmRewardedBean();
                        gmRewardedBean.setRewardedAd(rewardedAd);
                        gmRewardedBean.setAdFormatType(adSourceBean.getAdFormatType());
                        gmRewardedBean.setAdPlace(adsBean.getAdPlace());
                        gmRewardedBean.setAdSourceName(adSourceBean.getAdSourceName());
                        gmRewardedBean.setAdPlaceID(adSourceBean.getAdPlaceID());
                        // Appended at the end while show() takes from the front, so ads play in
                        // load order.
                        gmAdBeans.add(gmRewardedBean);

                        if (availableListener != null) {
                            // Sent after every successful load, not only when the queue goes from
                            // empty to one.
                            availableListener.onAvailable(true);
                        }
                        loadingGmAds();
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode) {
                        LogUtils.e(TAG, "onRewardedAdFailedToLoad  errorCode = " + errorCode);
                        gmLoadingFailureSize++;
                        loadingGmAds();
                    }
                };


                rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);


            }

        }
    }


    /**
     * 显示激励视频广告
     */
    public void show(Activity activity, MyRewardedAdListener listener) {
        // 视频次数超限时清空缓存的广告
        if (accBean.isVideoAdmobExceed()) {
            gmAdBeans.clear();
        }

        // Hands the front ad's bean and callback to the listener, shows it and then removes it; an
        // empty queue calls onNothing instead.
        if (!DataUtils.isEmpty(gmAdBeans)) {

            TAdGmRewardedBean rewardedBean = gmAdBeans.get(0);
            //设置实体类
            listener.setAdBean(rewardedBean);


            RewardedAd rewardedAd = rewardedBean.getRewardedAd();
            // The listener's callback receives the SDK's show events, and onShow is called right
            // after the show is requested.
            rewardedAd.show(activity, listener.getRewardedAdCallback());
            listener.onShow(rewardedBean);
            gmAdBeans.remove(0);
            if (DataUtils.isEmpty(gmAdBeans)) {
                if (availableListener != null) {
                    availableListener.onAvailable(false);
                }
            }
            // A refill still stops at the failure limit, the account's video flag or a full queue.
            if (replenish) {
                loadingGmAds();
            }
        } else {
            listener.onNothing();
        }
    }

    public static class Builder {
        public Context context;
        public int maxLoading;
        public CommonAdsBean adsBean;
        public boolean replenish = false;
        public OnAvailableListener availableListener;

        public Builder() {
        }

        /***
         * 控制最大加载个数 缓存广告
         * @param maxLoading
         * @return
         */
        public Builder setMaxLoading(int maxLoading) {
            this.maxLoading = maxLoading;
            return this;
        }

        public Builder setAdsBean(CommonAdsBean adsBean) {
            this.adsBean = adsBean;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /***
         * 播放一个即刻进行加载一个
         * @return
         */
        public Builder setReplenish(boolean replenish) {
            this.replenish = replenish;
            return this;
        }

        public Builder setAvailableListener(OnAvailableListener availableListener) {
            this.availableListener = availableListener;
            return this;
        }

        public RewardedAdHelper build() {
            return new RewardedAdHelper(this);
        }

    }

    /**
     * Receives true after each queued load and false when show() empties the queue.
     */
    public interface OnAvailableListener {

        void onAvailable(boolean available);

    }

}
