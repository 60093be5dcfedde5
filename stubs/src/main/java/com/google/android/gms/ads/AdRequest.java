// Stand-in for the unserved Google Mobile Ads SDK (play-services-ads): an ad request carries no
// targeting here.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
