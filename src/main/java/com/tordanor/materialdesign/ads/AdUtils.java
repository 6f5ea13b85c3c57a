/*
 * Helpers for ads and app info. They check the network and enforce a five-minute throttle on ad
 * requests, with the time kept in AppPreferences. They also build ad requests, load banners that
 * show or hide their container, decrypt a token through DesCipher, open a URL in another app and
 * read the package version. InterstitialNavigator combines isNetworkAvailable, shouldShowAd and
 * updateLastAdRequestTime to decide when to show an interstitial. updateLastAdRequestTime must be
 * called whenever an ad is requested, or the throttle never advances.
 */
package com.tordanor.materialdesign.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.tordanor.materialdesign.crypto.DesCipher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AdUtils {

    public static boolean isNetworkAvailable(Context context) {
        // Calls getActiveNetworkInfo up to three times. Returns false when there is no active
        // network, or when it is not both available and connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager
                .getActiveNetworkInfo().isAvailable() && connectivityManager
                .getActiveNetworkInfo().isConnected());
    }

    /**
     * Whether an ad may be shown: true when no ad was requested yet or the
     * last request is at least 5 minutes old.
     */
    public static boolean shouldShowAd() {

        long lastAdRequestTime = AppPreferences.getInstance().getLastAdRequestTime();
        // 0 is the AppPreferences default when nothing is stored, so the first request is always
        // allowed.
        if (lastAdRequestTime == 0) {
            return true;
        }

        // Example: last request at 1,000 ms and now 301,000 ms gives a diff of 300,000, exactly
        // five minutes, so true. A clock set back makes diff negative and returns false.
        long diff = new Date().getTime() - lastAdRequestTime;
        // wait at least 5 minutes between ads
        return diff >= (1000 * 60 * 5);
    }

    public static void updateLastAdRequestTime() {
        AppPreferences.getInstance().setLastAdRequestTime(new Date().getTime());
    }

    public static AdRequest buildAdRequest() {
        // Every banner and interstitial in these files is built through here, so options set on
        // this builder apply to all of them.
        return new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
    }

    /**
     * Loads a banner: its container shows when the ad loads and hides when it fails.
     */
    public static void loadBanner(AdView adView, final View container) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hiding the container rather than only the AdView also removes any surrounding
                // space while no ad is shown.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                container.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(buildAdRequest());
    }

    /**
     * Decrypts with a DesCipher keyed by the fixed string below; every cipher exception propagates
     * unchanged to the caller.
     */
    public static byte[] decryptKey(byte[] token) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String key = "YOUR_DECRYPTION_KEY";
        DesCipher desCipher = new DesCipher(key);
        return desCipher.decrypt(token);
    }

    public static void openUrl(Context context, String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        // Checks for a handler first, because startActivity with no matching activity would throw
        // ActivityNotFoundException.
        if (launchBrowser.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(launchBrowser);
        } else {
            Toast.makeText(context, "No application found on device to open url", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when the package manager does not know this package name; both version getters
     * depend on that null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {

        }

        return pInfo;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        String version = "";
        // Falls back to an empty string here and to 0 for the version code when no PackageInfo is
        // available.
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }

        return version;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);

        int version = 0;
        if (packageInfo != null) {
            version = packageInfo.versionCode;
        }

        return version;
    }
}
