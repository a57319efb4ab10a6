/* Stand-in for the Google Mobile Ads SDK (play-services-ads), written from this app's calls: no ad network
 * is reached, so every load fails as with no fill and nothing is shown. */
package com.google.android.gms.ads;

public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /** A banner as wide as width dp, at most maxHeight dp high. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
