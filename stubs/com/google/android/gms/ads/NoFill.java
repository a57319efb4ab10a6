/* Stand-in for the Google Mobile Ads SDK (play-services-ads), written from this app's calls: no ad network
 * is reached, so every load fails as with no fill and nothing is shown. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Runs a load's failure later on the main looper, never inside the load call. */
public final class NoFill {
    private NoFill() {
    }

    public interface Failure {
        void onAdFailedToLoad(LoadAdError error);
    }

    public static void fail(Failure failure) {
        new Handler(Looper.getMainLooper()).post(() -> failure.onAdFailedToLoad(new LoadAdError()));
    }
}
