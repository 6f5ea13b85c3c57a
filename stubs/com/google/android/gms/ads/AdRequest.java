// Stand-in for Google Mobile Ads' AdRequest (not rebuilt here): an empty request, since no ad
// server is reached and every load ends with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /**
         * Accepts a test device id. No ad is ever served, so the id changes nothing and is not
         * kept.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /**
         * The request holds nothing; the library's builder can also add keywords, extras and a
         * content URL, which this stub cannot.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
