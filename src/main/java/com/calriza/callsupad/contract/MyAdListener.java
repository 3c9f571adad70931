package com.calriza.callsupad.contract;

import com.calriza.callsupad.bean.AdBean;

/**
 * Callbacks of a shown interstitial ad.
 */
public abstract class MyAdListener {

    public abstract void onAdClicked(AdBean adBean);

    public abstract void onAdClosed();
}
