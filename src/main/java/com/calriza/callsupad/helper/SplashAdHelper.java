/*
 * Loads one AdMob interstitial for the splash screen and shows it as soon as it loads. Sources
 * from the ads bean are tried in turn, starting at a position saved in SPUtils. A failed load
 * moves to the next source, wrapping round, until each source has been tried once. With an
 * inactive bean, no sources or every load failing, OnSplashAdHelperListener.onClose lets the
 * caller move on; a shown ad calls onShow, then onClose when it is closed, and the next launch's
 * start position is saved.
 */
package com.calriza.callsupad.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.AdSourceBean;
import com.calriza.callsupad.bean.CommonAdsBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;
import com.calriza.callsupad.utils.SPUtils;

import java.util.List;

public class SplashAdHelper {
    private static final String TAG = "SplashAdHelper";

    /**
     * SPUtils keys that keep the ad order value and the AdMob start index across launches.
     */
    private static final String KEY_SPLASH_AD_INDEX = "key_splash_ad_index";
    private static final String KEY_SPLASH_GM_INDEX = "key_splash_gm_index";

    private AccountBean acc;

    private InterstitialAd gmInterstitialAd;//gm 插屏广告
    private CommonAdsBean adsBean;
    private List<AdSourceBean> gmAdSources;
    private int adIndex;//广告的加载的顺序
    private int gmCount;//已尝试加载的次数
    private int gmIndex;//Gm广告的加载顺序
    /**
     * Index actually being tried: it starts at the saved gmIndex and moves on each failure, while
     * gmIndex changes only after a success.
     */
    private int reallyGmIndex;



    private Context mContext;

    private OnSplashAdHelperListener helperListener;

    public SplashAdHelper(Context context, CommonAdsBean adsBean, OnSplashAdHelperListener onSplashAdHelperListener) {
        this.mContext = context;
        this.adIndex = SPUtils.getInt(KEY_SPLASH_AD_INDEX,0);
        this.gmIndex = SPUtils.getInt(KEY_SPLASH_GM_INDEX,0);
        this.reallyGmIndex = this.gmIndex;

        gmCount = 0;

        this.adsBean = adsBean;
        this.helperListener = onSplashAdHelperListener;
        LogUtils.d(TAG,"广告数据是:"+adsBean);
        acc = AccountManage.getInstance().getSavedAccount();
    }

    /**
     * A missing or inactive ads bean ends the splash at once through onClose.
     */
    public void loadingAd() {
        LogUtils.d(TAG, "SplashAdHelper loadingAd .............");
        if ( adsBean != null && adsBean.getAdStatus() == 1 ) {
            gmAdSources = adsBean.getAdSourceAdmob();
            loadingGmAd();
        } else {
            if (helperListener != null) {
                helperListener.onClose();
            }
        }

    }

    /**
     * Emptying the list makes a pending load callback skip saving the start index, and any further
     * attempt end in onClose.
     */
    public void clear() {
        if (!DataUtils.isEmpty(gmAdSources)) {
            gmAdSources.clear();
        }
        if (gmInterstitialAd != null) {
            gmInterstitialAd = null;
        }

    }


    private void loadingGmAd() {
        LogUtils.e(TAG, "SplashAdHelper loadingGmAd .............");
        // gmCount caps attempts at the source count. With 3 sources and a saved start of 2, the
        // order is 2, 0, 1, and a third failure calls onClose.
        if (!DataUtils.isEmpty(gmAdSources) && gmCount < gmAdSources.size()) {
            // Keeps the index in range both after each increment and when the saved start came
            // from a longer list.
            reallyGmIndex = reallyGmIndex % gmAdSources.size();
            final AdSourceBean currentBean = gmAdSources.get(reallyGmIndex);
            LogUtils.e(TAG,"加载广告位置是:"+reallyGmIndex + " 广告的id是:"+currentBean.getAdPlaceID());
            gmInterstitialAd = new InterstitialAd(mContext);
            gmInterstitialAd.setAdUnitId(currentBean.getAdPlaceID());
            gmInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogUtils.e(TAG, "onAdFailedToLoad = " + errorCode);
                    reallyGmIndex++;
                    loadingGmAd();
                }

                @Override
                public void onAdLoaded() {
                    if (gmInterstitialAd != null) {
                        // Shown as soon as it loads, and the listener is told right after.
                        gmInterstitialAd.show();
                    }

                    if (helperListener != null) {
                        helperListener.onShow();
                    }
                    addAdIndex(adIndex + 1);

                    // Advances from the stored start, not from the source that loaded. If the
                    // start is 0, source 0 fails and source 1 shows, the next launch starts at 1.
                    // clear() emptied the sources while this ad loaded: no order is stored.
                    if (DataUtils.isEmpty(gmAdSources)) return;
                    gmIndex++;
                    gmIndex = gmIndex % gmAdSources.size();
                    addGmIndex(gmIndex);
                }

                @Override
                public void onAdClicked() {
                    // Reports the click for the source that loaded, then adds the account's click
                    // bonus.
                    NetRequestContract.getInstance().reqClickAd(
                            adsBean.getAdPlace(),
                            currentBean.getAdSourceName(),
                            currentBean.getAdFormatType(),
                            currentBean.getAdPlaceID(), null);

                    AccountManage.getInstance().clickAdExtraBonus();
                }

                @Override
                public void onAdClosed() {
                    if (helperListener != null) {
                        helperListener.onClose();
                    }
                }
            });
            gmInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("BBEA8364C7CB5543C5C0EA496FFD3446").build());
            gmCount++;
        } else {
            if (helperListener != null) {
                helperListener.onClose();
            }
        }
    }



    /**
     * onShow comes only after an ad has loaded; onClose comes when that ad closes or when no ad
     * can be shown.
     */
    public interface OnSplashAdHelperListener {

        void onShow();

        void onClose();
    }


    /**
     * Any value of 1 or above is written as 0.
     */
    private void addAdIndex(int adIndex) {
        if (adIndex>=1){
            adIndex = 0;
        }
        SPUtils.putInt(KEY_SPLASH_AD_INDEX,adIndex);
    }

    private void addGmIndex(int gmIndex) {
        SPUtils.putInt(KEY_SPLASH_GM_INDEX,gmIndex);
    }

}
