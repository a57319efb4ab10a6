/* Stand-in for the AppMetrica (Yandex Metrica) analytics SDK, written from this app's calls: it sends
 * nothing and only writes each event's name to the log. */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void reportEvent(String eventName) {
        Log.i("YandexMetrica", eventName);
    }
}
