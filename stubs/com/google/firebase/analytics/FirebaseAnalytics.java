// Stand-in for Firebase Analytics' FirebaseAnalytics (not rebuilt here): no analytics server is
// reached; each logged event is written to the log instead, so it can still be seen.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Writes one info line: "logEvent NAME {k1=v1, k2=v2}", or "logEvent NAME null" when there
     * are no params.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + describe(params));
    }

    @SuppressWarnings("deprecation") // Bundle.get: values of any type are read
    private static String describe(Bundle params) {
        if (params == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : params.keySet()) {
            if (text.length() > 1) {
                text.append(", ");
            }
            text.append(key).append('=').append(params.get(key));
        }
        return text.append('}').toString();
    }
}
