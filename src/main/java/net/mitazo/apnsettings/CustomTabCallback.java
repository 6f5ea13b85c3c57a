package net.mitazo.apnsettings;

import android.app.Activity;
import android.net.Uri;

import com.tordanor.materialdesign.ads.AdUtils;

/**
 * Opens an address when no browser on the device supports Custom Tabs.
 */
public class CustomTabCallback {

    public void openUri(Activity activity, Uri uri) {
        AdUtils.openUrl(activity, uri.toString());
    }
}
