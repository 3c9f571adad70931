/*
 * Builds one native ad view and hands it to an OnNativeAdViewListener. It first tries randomly
 * picked AdMob sources from the ads bean through the Mobile Ads SDK, then, if that path gives up
 * and showQzAd is set, requests QZ ads through NetRequestContract. The Builder fixes the context,
 * layout size, listener and fallback setting, and nothing loads until startLoading is called. Each
 * failure callback re-enters the same loader with a higher failure count. A loaded AdMob ad is
 * bound by populateGmNativeAdView, while a QZ response goes through a main-thread Handler to
 * populateQzNativeAdView.
 */
package com.calriza.callsupad.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.calriza.callsupad.R;
import com.calriza.callsupad.bean.AccountBean;
import com.calriza.callsupad.bean.AdSourceBean;
import com.calriza.callsupad.bean.CommonAdsBean;
import com.calriza.callsupad.bean.QzInternalAd;
import com.calriza.callsupad.bean.ResponseBean;
import com.calriza.callsupad.contract.NetRequestContract;
import com.calriza.callsupad.contract.OnNativeAdViewListener;
import com.calriza.callsupad.manager.AccountManage;
import com.calriza.callsupad.utils.DataUtils;
import com.calriza.callsupad.utils.LogUtils;

import java.util.List;
import java.util.Random;

/**
 * 开始加载时先加载 google ad, 失败后再加载QZ ad
 */
public class MyNativeAdHelper {
    private static final String TAG = "MyNativeAdHelper";
    /**
     * Static, so setTransferTag on any instance changes the tag that every instance uses for its
     * fallback-path log lines.
     */
    private static String TRANSFER_TAG = "";


    /**
     * Chooses the AdMob layout; any value other than TYPE_SMALL or TYPE_MID falls through to the
     * full layout.
     */
    public static final int TYPE_SMALL = 0;
    public static final int TYPE_MID = 1;
    public static final int TYPE_FULL = 2;

    /**
     * Message code helperHandler matches to recognise a posted QZ ad response.
     */
    private static final int WHAT_QZ_AD = 109;

    private CommonAdsBean adsBean;
    private Context mContext;
    private int type;
    private List<AdSourceBean> gmAdSourceBeans;
    private List<AdSourceBean> qzAdSourceBeans;
    /**
     * Counts disabled or failed AdMob picks. Loading continues while this is at most the source
     * count, so with 3 sources a fourth pick is still made after three failures.
     */
    private int gmAdLoadingFailure = 0;
    /**
     * Same bound for QZ requests: each unsuccessful response raises it, and requests stop once it
     * passes the QZ source count.
     */
    private int qzAdLoadingFailure = 0;
    private OnNativeAdViewListener adViewListener;
    /**
     * When false, running out of AdMob attempts ends loading with no view delivered.
     */
    private boolean showQzAd;
    /**
     * Saved account read once at construction; its AdMob click flag is checked on every AdMob
     * attempt.
     */
    private AccountBean accBean;

    /**
     * Only copies the builder settings and reads the account; loading waits for startLoading.
     */
    public MyNativeAdHelper(Builder builder) {
        this.mContext = builder.context;
        this.adsBean = builder.adsBean;
        this.type = builder.type;
        this.adViewListener = builder.listener;
        this.showQzAd = builder.showQzAd;
        this.accBean = AccountManage.getInstance().getSavedAccount();
    }

    /**
     * Writes the static tag, so it also applies to helpers that are already loading.
     */
    public void setTransferTag(String tag) {
        TRANSFER_TAG = tag;
    }


    /**
     * showQzAd defaults to true, and type defaults to 0 (TYPE_SMALL) when setType is never called.
     */
    public static class Builder {

        public Context context;
        public CommonAdsBean adsBean;
        public int type;
        public OnNativeAdViewListener listener;
        public boolean showQzAd = true;

        public Builder() {
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAdsBean(CommonAdsBean adsBean) {
            this.adsBean = adsBean;
            return this;
        }

        /***
         * 0 小 1 中 2 大
         * @param type
         * @return
         */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setAdViewListener(OnNativeAdViewListener listener) {
            this.listener = listener;
            return this;
        }

        /***
         * 是否加载QZ广告
         */
        public Builder setShowQzAd(boolean showQzAd) {
            this.showQzAd = showQzAd;
            return this;
        }

        public MyNativeAdHelper build() {
            return new MyNativeAdHelper(this);
        }

    }

    /**
     * Loads only when the ads bean exists and its status is 1; otherwise the listener is never
     * called. Both source lists are captured here, before the first AdMob attempt.
     */
    public void startLoading() {
        LogUtils.e(TAG, "startLoading.............");
        if (adsBean != null && adsBean.getAdStatus() == 1) {
            gmAdSourceBeans = adsBean.getAdSourceAdmob();
            qzAdSourceBeans = adsBean.getAdSourceInternal();
            loaderGmAd();
        }

    }

    /**
     * Each attempt picks a source at random, so a source that just failed can be picked again.
     * When the AdMob click flag is set, the list is empty or failures pass the source count,
     * control moves to the QZ path.
     */
    private void loaderGmAd() {

        if (!accBean.isAdClickAdmobExceed() && !DataUtils.isEmpty(gmAdSourceBeans) && gmAdLoadingFailure <= gmAdSourceBeans.size()) {
            LogUtils.e(TAG, "loaderGmAd.............");
            final AdSourceBean adSourceBean = gmAdSourceBeans.get(new Random().nextInt(gmAdSourceBeans.size()));
            // A source whose status is not 1 counts as a failure and triggers an immediate new
            // pick without any request.
            if (adSourceBean != null && adSourceBean.getAdStatus() != 1) {
                gmAdLoadingFailure++;
                loaderGmAd();
                return;
            }

            AdLoader.Builder builder = new AdLoader.Builder(mContext, adSourceBean.getAdPlaceID());
            LogUtils.e(TAG, "loaderGmAd Id = " + adSourceBean.getAdPlaceID());
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    LogUtils.e(TAG, "onUnifiedNativeAdLoaded.............");
                    // A null ad delivers no view and starts no retry.
                    if (nativeAd == null) return;
                    UnifiedNativeAdView adView;
                    if (type == TYPE_SMALL) {
                        adView = (UnifiedNativeAdView) LayoutInflater.from(mContext).inflate(R.layout.layout_gm_ad_small, null);
                    } else if (type == TYPE_MID) {
                        adView = (UnifiedNativeAdView) LayoutInflater.from(mContext).inflate(R.layout.layout_gm_ad_mid, null);
                    } else {
                        adView = (UnifiedNativeAdView) LayoutInflater.from(mContext).inflate(R.layout.layout_gm_ad_full, null);
                    }
                    // Assets are bound before the listener is called, so it always receives a
                    // filled view.
                    populateGmNativeAdView(nativeAd, adView);

                    if (adViewListener != null) {
                        adViewListener.onInsertAdView(adView);
                    }
                }
            });

            // Video creatives start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogUtils.d(TAG, "onAdFailedToLoad  errorCode = " + errorCode);
                    LogUtils.d(TRANSFER_TAG, "onAdFailedToLoad  errorCode = " + errorCode);
                    // Counts this failure and retries with a fresh random pick; the bound check at
                    // the top eventually hands over to the QZ path.
                    gmAdLoadingFailure++;
                    loaderGmAd();
                }

                @Override
                public void onAdClicked() {
                    LogUtils.d(TAG, "----------onAdClicked---------------");
                    // Reports the click with the placement and the picked source's name, format
                    // and id, then adds the account's click bonus.
                    NetRequestContract.getInstance().reqClickAd(
                            adsBean.getAdPlace(),
                            adSourceBean.getAdSourceName(),
                            adSourceBean.getAdFormatType(),
                            adSourceBean.getAdPlaceID(), null);

                    AccountManage.getInstance().clickAdExtraBonus();
                }
            };

            // The request starts here; results arrive through the native-ad listener or the
            // AdListener above.
            builder.withAdListener(adListener)
                    .build()
                    .loadAd(new AdRequest.Builder().addTestDevice("BBEA8364C7CB5543C5C0EA496FFD3446").build());

        } else {
           // With the fallback off, the chain ends here without notifying the listener.
           if (showQzAd){
               loadingQzAd();
           }
        }
    }

    /**
     * Uses the same random-pick and failure-count scheme as the AdMob path, but checks no source
     * status or click flag. Once failures pass the source count, nothing more is requested and no
     * view is delivered.
     */
    private void loadingQzAd() {
    LogUtils.d(TRANSFER_TAG,"loadingQzAd ......");


        if (!DataUtils.isEmpty(qzAdSourceBeans) && qzAdLoadingFailure <= qzAdSourceBeans.size()) {
            AdSourceBean adSourceBean = qzAdSourceBeans.get(new Random().nextInt(qzAdSourceBeans.size()));

            LogUtils.d(TRANSFER_TAG,"reqQzAd ......");
            NetRequestContract.getInstance().reqQzAd(adSourceBean.getAdPlaceID(), new Back<QzInternalAd>() {
                @Override
                public void onBack(ResponseBean<QzInternalAd> backBean) {
                    LogUtils.d(TRANSFER_TAG,"backBean = " + backBean);
                    // Only a response with code 0 counts as success. Its data is posted to the
                    // main-thread handler, so the view is inflated and delivered on the main
                    // thread, whichever thread runs this callback.
                    if (backBean != null && backBean.getCode() == 0) {
                        Message message = new Message();
                        message.what = WHAT_QZ_AD;
                        message.obj = backBean.getData();
                        helperHandler.sendMessage(message);
                    } else {
                        qzAdLoadingFailure++;
                        loadingQzAd();
                    }

                }
            });
        }
    }


    /**
     * Registers each asset view with the ad view, fills the assets the ad provides and hides those
     * it lacks, and attaches the ad last. Every layout must contain all the ids looked up here.
     * The price and store views are registered but neither filled nor hidden.
     */
    private void populateGmNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        MediaView mediaView = adView.findViewById(R.id.gm_ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.gm_ad_headline));
        adView.setBodyView(adView.findViewById(R.id.gm_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.gm_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.gm_ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.gm_ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.gm_ad_stars));
        adView.setStoreView(adView.findViewById(R.id.gm_ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.gm_ad_advertiser));

        TextView tvClose = adView.findViewById(R.id.tv_native_ad_close);

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getHeadline() == null) {
            adView.getHeadlineView().setVisibility(View.GONE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            adView.getStarRatingView().setVisibility(View.VISIBLE);
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        // Runs after all asset views are registered and filled, so the SDK binds the ad to a
        // prepared view and fills the media view.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Bound to the main looper, so handleMessage runs on the main thread; it handles only
     * WHAT_QZ_AD messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler helperHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_QZ_AD) {
                QzInternalAd qzInternalAd = (QzInternalAd) msg.obj;
                View view = populateQzNativeAdView(qzInternalAd);
                if (adViewListener != null) {
                    adViewListener.onInsertAdView(view);
                }
            }
        }
    };

    /**
     * Inflates the QZ banner layout and fills its icon, title and description from the ad; with a
     * null ad the empty layout is still returned. The call-to-action button opens the ad URL with
     * an ACTION_VIEW intent.
     */
    private View populateQzNativeAdView(QzInternalAd ad) {

        View adView = LinearLayout.inflate(mContext, R.layout.layout_qz_ad_banner, null);

        ImageView qzAdIcon = adView.findViewById(R.id.qz_ad_app_icon);

        TextView qzAdHead = adView.findViewById(R.id.qz_ad_headline);

        TextView qzAdSocialContext = adView.findViewById(R.id.qz_ad_social_context);

        TextView close = adView.findViewById(R.id.tv_native_ad_close);

        Button callTo = adView.findViewById(R.id.qz_ad_call_to_action);

        if (ad != null) {
            // An image-load exception is swallowed, leaving the icon empty while the rest of the
            // banner still shows.
            try {
                Glide.with(mContext).load(ad.getAdImg()).into(qzAdIcon);
            } catch (Exception e) {

            }
            qzAdHead.setText(ad.getAdTitle());

            qzAdSocialContext.setText(ad.getAdDescription());

            // Read once here, so the click handler opens the URL the ad had when the banner was
            // built.
            final String adUrl = ad.getAdUrl();
            callTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing URL, or no app to open it, leaves the banner as it is.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adUrl));
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        return adView;
    }


}
