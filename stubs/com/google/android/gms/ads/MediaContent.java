// Stand-in for Google Mobile Ads (play-services-ads 19.x), written for this project: no network, no real ads.
package com.google.android.gms.ads;

public interface MediaContent {
}
