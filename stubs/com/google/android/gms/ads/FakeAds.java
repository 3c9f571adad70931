// Stand-in for Google Mobile Ads, written for this project: shared timing of the stand-in ads (not an SDK class).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class FakeAds {
    /** How long a shown full-screen stand-in ad stays open before it closes by itself. */
    public static final long SHOW_MILLIS = 3000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private FakeAds() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long millis) {
        MAIN.postDelayed(r, millis);
    }
}
