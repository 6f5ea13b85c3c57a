// Stand-in for Google Mobile Ads' AdSize (not rebuilt here): the size of an ad slot in dp.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Stored but never exposed; the library's AdSize offers getWidth, getHeight and constants such
     * as BANNER.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
