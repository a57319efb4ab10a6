/* Stand-in for the Google Mobile Ads SDK (play-services-ads), written from this app's calls: no ad network
 * is reached, so every load fails as with no fill and nothing is shown. */
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width and the largest height in dp. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
