/*
 * Callback that receives a built native ad View for the caller to insert.
 */
package com.calriza.callsupad.contract;

import android.view.View;

public interface OnNativeAdViewListener {
    void onInsertAdView(View adView);
}
