// Stand-in for the unserved Google Mobile Ads SDK (play-services-ads): the ad events the app
// overrides; with no ad ever served, none of them is called.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * The only callback kept; the SDK listener also has onAdLoaded and others.
     */
    public void onAdClosed() {
    }
}
