// Stand-in for Google Mobile Ads' InterstitialAd (not rebuilt here): a full-screen ad that never
// loads; every load fails with AdRequest.ERROR_CODE_NO_FILL, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final NoFillLoader loader = new NoFillLoader();
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        loader.setListener(listener);
    }

    /**
     * Starts a load: isLoading() is true until onAdFailedToLoad(ERROR_CODE_NO_FILL) is posted to
     * the listener set when it runs.
     */
    public void loadAd(AdRequest request) {
        // adUnitId is never read; the library's InterstitialAd throws IllegalStateException when
        // loadAd runs before an ad unit id is set.
        loader.load();
    }

    /** Always false: no ad ever fills. */
    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loader.isLoading();
    }

    /** Does nothing, as no ad is ever loaded. */
    public void show() {
    }
}
