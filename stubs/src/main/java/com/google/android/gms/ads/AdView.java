// Stand-in for the unserved Google Mobile Ads SDK (play-services-ads): a banner view whose
// requests are never filled, so it stays empty and takes no room when wrapping its content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the SDK throws if set twice.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** The network has no fill: nothing is shown. */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
