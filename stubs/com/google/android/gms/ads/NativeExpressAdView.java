// Stand-in for Google Mobile Ads' NativeExpressAdView (not rebuilt here): an empty native ad
// slot that loads like the AdView stand-in, so every load fails with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {

    private AdSize adSize;
    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
