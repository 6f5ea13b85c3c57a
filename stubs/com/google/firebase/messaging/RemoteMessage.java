// Stand-in for Firebase Cloud Messaging's RemoteMessage (not rebuilt here): a push message read
// from a Bundle; "from" is the sender and the other String entries are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    /**
     * Every String entry of the bundle except "from" and the keys starting with "google." or
     * "gcm.", in the bundle's order.
     */
    @SuppressWarnings("deprecation") // Bundle.get: values of any type are read
    public Map<String, String> getData() {
        Map<String, String> data = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            if (key.equals("from") || key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}
