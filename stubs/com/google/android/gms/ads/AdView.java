// Stand-in for Google Mobile Ads' AdView (not rebuilt here): an empty banner slot whose every
// load fails with AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private final NoFillLoader loader = new NoFillLoader();

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the listener set when it runs. */
    public void loadAd(AdRequest request) {
        // The request is ignored and nothing is checked; the library's AdView throws
        // IllegalStateException when loadAd runs before an ad size and ad unit id are set.
        loader.load();
    }

    public void setAdListener(AdListener listener) {
        loader.setListener(listener);
    }

    /**
     * resume, pause and destroy do nothing here, whereas the library's AdView resumes, pauses and
     * releases its ad with them.
     */
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
