/* Stand-in for the AppMetrica (Yandex Metrica) analytics SDK, written from this app's calls: it sends
 * nothing and only writes each event's name to the log. */
package com.yandex.metrica;

public final class YandexMetricaConfig {
    private YandexMetricaConfig() {
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static final class Builder {
        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
