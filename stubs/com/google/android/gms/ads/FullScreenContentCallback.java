/* Stand-in for the Google Mobile Ads SDK (play-services-ads), written from this app's calls: no ad network
 * is reached, so every load fails as with no fill and nothing is shown. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
