/*
 * Shows an interstitial ad before a screen change when AdUtils allows ads and the network is up,
 * then calls the listener to move on. The constructor builds one AdListener and starts the first
 * load right away. navigateToNextScreen shows an ad that has already loaded, navigates at once
 * when ads are off or the load failed or timed out, and otherwise sets isNavigateReady so the
 * load, failure or timeout callback finishes the move. Each new request clears the three outcome
 * flags, and an optional timer marks a slow load as timed out.
 */
package net.mitazo.apnsettings.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tordanor.materialdesign.ads.AdUtils;

import java.util.Timer;
import java.util.TimerTask;

import net.mitazo.apnsettings.R;

public class Navigator {

    private Activity mActivity;
    private boolean adLoadCalled = false;
    private OnReadyToNavigateListener mOnReadyToNavigateListener;
    private InterstitialAd interstitialAd;
    private boolean autoReloadAfterClose;
    private boolean isAdFailed = false;
    private boolean isNavigateReady = false;
    private boolean isAdTimedOut = false;
    private Timer timer;
    private TimerTask timerTask;
    private long timeoutInSeconds;
    private boolean applyTimeout;
    private AdListener adListener;
    private static final long ONE_SECOND = 1 * 1000;

    public Navigator(Activity activity, long timeoutInSeconds) {
        mActivity = activity;
        // A timeout of zero or less turns the timer off; the one-argument constructor passes 0.
        applyTimeout = (timeoutInSeconds > 0);
        this.timeoutInSeconds = timeoutInSeconds;
        adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading first resets the flags and starts the next ad before the listener
                // moves to the next screen.
                if (isAutoReloadAfterClose()) {
                    requestNewInterstitial();
                }
                navigate();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                isAdFailed = true;
                Log.e("Navigator", "Ad Failed & isNavigateReady - " + isNavigateReady);
                // Cancelling the timer stops the timeout from also firing after the load has
                // ended.
                if (timer != null) {
                    timer.cancel();
                }
                // If nobody is waiting yet, isAdFailed makes the next navigateToNextScreen
                // navigate straight away.
                if (isNavigateReady) {
                    if (isAutoReloadAfterClose()) {
                        requestNewInterstitial();
                    }
                    navigate();
                }
            }

            @Override
            public void onAdLoaded() {
                Log.e("Navigator", "Ad Loaded & isNavigateReady - " + isNavigateReady);
                if (timer != null) {
                    timer.cancel();
                }
                // The ad is shown only while a caller waits and no timeout has already navigated;
                // otherwise it stays loaded for the isLoaded branch of navigateToNextScreen.
                if (isAdToBeShown() && isNavigateReady && !isAdTimedOut) {
                    interstitialAd.show();
                    AdUtils.updateLastAdRequestTime();
                }
            }
        };
        requestNewInterstitial();
    }

    public Navigator(Activity activity) {
        this(activity, 0);
    }

    public boolean isAutoReloadAfterClose() {
        return autoReloadAfterClose;
    }

    public void navigateToNextScreen(OnReadyToNavigateListener l, boolean reload) {
        mOnReadyToNavigateListener = l;
        autoReloadAfterClose = reload;
        // Runs on the UI thread, where the timeout work is also posted, so reading and setting the
        // flags happens on one thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdToBeShown()) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        AdUtils.updateLastAdRequestTime();
                    } else if (isAdFailed || isAdTimedOut) {
                        navigate();
                    } else {
                        // Waits here; whichever of load, failure or timeout comes next will show
                        // the ad or navigate.
                        isNavigateReady = true;
                    }
                } else {
                    navigate();
                }
            }
        });
    }

    public void requestNewInterstitial() {
        Log.e("Navigator", "requestNewInterstitial");
        // Clearing the outcome flags keeps the result of an earlier ad from skipping or cutting
        // short the new one.
        isNavigateReady = false;
        isAdFailed = false;
        isAdTimedOut = false;
        Log.e("Navigator", "requestNewInterstitial::adLoadCalled = " + adLoadCalled);
        // adLoadCalled is never set to true in this class, so each call builds a new ad and starts
        // a load.
        if (!adLoadCalled) {
            interstitialAd = new InterstitialAd(mActivity);
            interstitialAd.setAdUnitId(mActivity.getString(R.string.inters_admob_key));
            interstitialAd.setAdListener(adListener);
            if (!interstitialAd.isLoading()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .build();
                interstitialAd.loadAd(adRequest);
                Log.e("Navigator", "Ad requested");
                // With a timeout, an ad that neither loads nor fails in time counts as timed out.
                if (applyTimeout) {
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onAdTimedOut();
                                }
                            });
                        }
                    };
                    // For example, a timeout of 5 gives a delay of 5000 ms; Timer runs on its own
                    // thread, so its task posts onAdTimedOut to the UI thread.
                    timer.schedule(timerTask, timeoutInSeconds * ONE_SECOND);
                }
            }
            adLoadCalled = false;
        }
    }

    private boolean isAdToBeShown() {
        return AdUtils.shouldShowAd() && AdUtils.isNetworkAvailable(mActivity);
    }

    private void onAdTimedOut() {
        timer.cancel();
        isAdTimedOut = true;
        Log.e("Navigator", "Ad Timed out & isNavigateReady - " + isNavigateReady);
        // Dropping the reference stops navigateToNextScreen from showing this ad later, even if it
        // still loads.
        interstitialAd = null;
        if (isNavigateReady) {
            if (isAutoReloadAfterClose()) {
                requestNewInterstitial();
            }
            navigate();
        }
    }

    /**
     * Does nothing until navigateToNextScreen has set a listener.
     */
    private void navigate() {
        if (mOnReadyToNavigateListener != null) {
            mOnReadyToNavigateListener.onReadyToNavigate();
        }
    }

    public interface OnReadyToNavigateListener {
        void onReadyToNavigate();
    }
}
