// Stand-in for Google Mobile Ads' AdListener (not rebuilt here): the callbacks an ad calls
// when it loads, fails to load or is closed. Every method does nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Only three callbacks exist here; the Google Mobile Ads AdListener also has onAdOpened,
 * onAdClicked and onAdLeftApplication.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
