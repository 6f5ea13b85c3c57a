// Stand-in helper for the Google Mobile Ads stand-ins (not rebuilt here): holds an ad's listener
// and answers every load with a no-fill failure, since no ad is ever served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFillLoader {

    private AdListener listener;
    private boolean loading;

    void setListener(AdListener listener) {
        this.listener = listener;
    }

    boolean isLoading() {
        return loading;
    }

    /**
     * Starts a load that never fills. The failure is posted to the main thread, so it arrives
     * after this call returns; the listener is read only then, so one set after the load is the
     * one told. With no listener by then, nothing is told.
     */
    void load() {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                AdListener current = listener;
                if (current != null) {
                    current.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
