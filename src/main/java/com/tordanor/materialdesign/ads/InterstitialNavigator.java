/*
 * Puts an interstitial ad in front of a navigation. The caller asks for navigation with a
 * listener, which runs either at once or after the ad is closed. The constructor starts loading an
 * ad. requestNavigation then works on the UI thread: it shows a loaded ad, or navigates directly
 * when the ad failed or the throttle or network forbids an ad. Otherwise it marks the navigation
 * pending, so the shared AdListener shows the ad once it loads. The boolean flags are shared by
 * these callbacks and reset whenever a new interstitial is requested.
 */
package com.tordanor.materialdesign.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;

public class InterstitialNavigator {

    private long timeout;
    private boolean hasTimeout;
    private Timer timeoutTimer;
    private Activity activity;
    private String adUnitId;
    private InterstitialAd interstitialAd;
    private NavigateListener listener;
    private boolean adLoadCalled = false;
    private boolean adFailed = false;
    private boolean navigateReady = false;
    private boolean navigationStarted = false;
    /**
     * Set only while a navigation waits for an ad that is still loading; navigate clears it.
     */
    private boolean navigatePending = false;
    private AdListener adListener;
    private boolean reloadOnClose;

    public interface NavigateListener {
        public void onNavigate();
    }

    public InterstitialNavigator(String adUnitId, Activity activity, long timeout) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        hasTimeout = timeout > 0;
        this.timeout = timeout;

        // This one listener is attached to every InterstitialAd that requestNewInterstitial
        // creates.
        adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                // Runs after the user dismisses the ad. Reloading before navigate gives the next
                // navigation a fresh ad.
                if (isReloadOnClose()) {
                    requestNewInterstitial();
                }
                navigate();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adFailed = true;
                Log.e("Navigator", "Ad Failed & isNavigateReady - " + navigateReady);
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }

                // navigateReady is set only by a pending navigation, so a navigation waiting for
                // this ad goes on without it. Otherwise the failure is only remembered in
                // adFailed, and a later requestNavigation navigates directly.
                if (navigateReady) {
                    if (isReloadOnClose()) {
                        requestNewInterstitial();
                    }
                    navigate();
                }

            }

            @Override
            public void onAdLoaded() {

                Log.e("Navigator", "Ad Loaded & isNavigateReady - " + navigateReady);

                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                }
                // Shows the ad only when a navigation is waiting for it, and shouldNavigate
                // rechecks the network at load time.
                if (shouldNavigate() && navigateReady && !navigationStarted) {
                    navigatePending = false;
                    interstitialAd.show();
                } else if (navigatePending) {
                    // only a navigation that waits for this ad goes on without it
                    navigate();
                }
            }
        };

        requestNewInterstitial();
        navigatePending = false;
    }

    private boolean shouldNavigate() {
        // A pending navigation has already stamped the request time in requestNavigation, so
        // shouldShowAd would now fail. Example: stamped at t and loaded at t plus 2,000 ms gives a
        // diff of 2,000, under 300,000, so only the network is checked.
        if (navigatePending) {
            return AdUtils.isNetworkAvailable(activity);
        } else {
            return AdUtils.shouldShowAd() && AdUtils.isNetworkAvailable(activity);
        }
    }

    private void navigate() {

        navigatePending = false;

        // With no listener set yet, navigation does nothing beyond clearing the pending flag.
        NavigateListener nav = listener;
        if (nav == null) {
            return;
        }

        nav.onNavigate();
    }

    public void requestNavigation(NavigateListener listener, boolean reloadedOnClose) {
        this.listener = listener;
        this.reloadOnClose = reloadedOnClose;
        // Runs on the UI thread, where the ad is shown and the listener is called.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (shouldNavigate()) {
                    // Stamped whenever the throttle allows an ad, even if this navigation then
                    // goes ahead without showing one.
                    AdUtils.updateLastAdRequestTime();
                    if (interstitialAd != null && interstitialAd.isLoaded()) {//Ad loaded
                        navigatePending = false;
                        interstitialAd.show();
                        return;
                    }

                    if (adFailed || navigationStarted) {
                        navigate();
                        return;
                    }

                    // show the ad as soon as it finishes loading
                    navigatePending = true;
                    navigateReady = true;
                    return;
                }

                navigate();
            }
        });
    }

    public boolean isReloadOnClose() {
        return reloadOnClose;
    }

    public void requestNewInterstitial() {
        Log.e("Navigator", "requestNewInterstitial");
        // Flags are reset so a failure or readiness from the previous ad does not carry over to
        // the new one.
        navigateReady = false;
        adFailed = false;
        navigationStarted = false;


        Log.e("Navigator", "requestNewInterstitial::adLoadCalled = " + adLoadCalled);
        if (adLoadCalled) {
            return;
        }
        // Creates a new InterstitialAd each time instead of reloading the previous instance.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);
        if (!interstitialAd.isLoading()) {
            interstitialAd.loadAd(AdUtils.buildAdRequest());
            Log.e("Navigator", "Ad requested");
        }
        adLoadCalled = false;
    }
}
