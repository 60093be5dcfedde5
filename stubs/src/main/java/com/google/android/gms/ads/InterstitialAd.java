// Stand-in for the unserved Google Mobile Ads SDK (play-services-ads): a full-screen ad whose
// requests are never filled, so it is never loaded and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The network has no fill: the request ends without an ad. */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** No ad opens, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }
}
