// Stand-in for Google Mobile Ads' NativeExpressAdView (not rebuilt here): an empty native ad
// slot whose every load fails with AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private final NoFillLoader loader = new NoFillLoader();
    private AdSize adSize;
    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener set when it runs. */
    public void loadAd(AdRequest request) {
        loader.load();
    }

    public void setAdListener(AdListener listener) {
        loader.setListener(listener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
