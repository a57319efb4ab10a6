/*
 * Starts analytics and background work configuration when the process starts, and holds
 * process-wide ad settings and shared state in a companion object. Interstitials go through one
 * cached slot: loadInter fills mInterstitialAd when add is true, showInter shows and clears it,
 * and dismissal requests the next load, so a load must finish before showInter can display
 * anything. The rewarded interstitial path instead loads and shows in a single call without
 * caching. The add flag, the ad unit strings and listApp are mutable shared fields that activities
 * such as DetailActivity read directly.
 */
package com.master.craf

import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.master.craf.rest.App
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class ApplicationApp : Application() {

    override fun onCreate() {
        super.onCreate()
        val config = YandexMetricaConfig.newConfigBuilder("YOUR_YANDEX_METRICA_API_KEY").build()
        // Application.onCreate runs before any activity is created, so the analytics client is
        // active by the time DetailActivity reports events.
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)
        val workConfig = Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.INFO)
            .build()
        // WorkManager allows only one initialization per process; a second call, including one
        // after its default startup initializer has already run, throws IllegalStateException.
        WorkManager.initialize(this, workConfig)
    }

    companion object {
        /**
         * Master ad switch: while false, loadInter and showInterReward do nothing and
         * DetailActivity hides its ad views. It starts false, so nothing loads until other code
         * sets it.
         */
        var add = false

        /**
         * The one cached interstitial shared by every showInter call; null means none is ready,
         * because it has not loaded, failed to load or has already been shown.
         */
        private var mInterstitialAd: InterstitialAd? = null
        /**
         * Holds an ad only between its load and its show inside showInterReward; it is never
         * reused by a later call.
         */
        private var rewardedInterstitialAd: RewardedInterstitialAd? = null

        var banner = "ca-app-pub-3940256099942544/6300978111"
        var open = "ca-app-pub-3940256099942544/3419835294"
        var reward = "ca-app-pub-3940256099942544/5224354917"
        var inter_Reward = "ca-app-pub-3940256099942544/5354046379"
        var inter = "ca-app-pub-3940256099942544/1033173712"
        var nativ = "ca-app-pub-3940256099942544/2247696110"

        /**
         * Native ad unit strings for separate screens; DetailActivity reads nativ_Opis.
         */
        var nativ_Spl = "ca-app-pub-3940256099942544/2247696110"
        var nativ_Spis = "ca-app-pub-3940256099942544/2247696110"
        var nativ_Dialog = "ca-app-pub-3940256099942544/22476961101"
        var nativ_Opis = "ca-app-pub-3940256099942544/2247696110"
        var nativ_Download = "ca-app-pub-3940256099942544/2247696110"
        var nativ_Last = "ca-app-pub-3940256099942544/2247696110"
        var nativ_Screen = "ca-app-pub-3940256099942544/2247696110"

        /**
         * Fallback entries for native slots; DetailActivity picks one at random when its native ad
         * fails to load.
         */
        val listApp = arrayListOf<App>()

        fun getAdSize(context: Context, pixels: Int, windowManager: WindowManager): AdSize {
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density

            // AdSize expects density-independent pixels, so the pixel width is divided by density
            // and truncated: 1080 px at density 2.75 gives 392.7, which becomes 392 dp.
            val adWidth = (pixels / density).toInt()
            // The second argument is the maximum banner height in dp for an inline adaptive
            // banner.
            return AdSize.getInlineAdaptiveBannerAdSize(adWidth, 200)
        }

        fun showInter(context: AppCompatActivity) {
            // The callback has to be attached before show so that dismissal and show failure are
            // seen and the slot is cleared.
            mInterstitialAd?.apply {
                fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mInterstitialAd = null // Ensure everything related to the ad is null

                        // Requests the next interstitial as soon as this one closes, so a later
                        // call can show it.
                        loadInter(context)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        mInterstitialAd = null // Ensure everything related to the ad is null
                    }

                    override fun onAdShowedFullScreenContent() {

                    }

                    override fun onAdImpression() {

                    }

                    override fun onAdClicked() {

                    }
                }
            }

            mInterstitialAd?.show(context)
            // Callbacks arrive later, so just after a show the slot is still set and this is
            // skipped; only the no-ad case reaches it, and that call shows nothing.
            if (mInterstitialAd == null) {

                loadInter(context)
            }
        }
        /**
         * The listener runs after the ad is dismissed or fails to show, or immediately when no ad
         * is cached.
         */
        fun showInter(context: AppCompatActivity, listener: () -> Unit) {
            mInterstitialAd?.apply {
                fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        mInterstitialAd = null // Ensure everything related to the ad is null
                        // The listener runs before the next load is requested.
                        listener()
                        loadInter(context)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        mInterstitialAd = null // Ensure everything related to the ad is null
                        // The slot stays empty until the next showInter call, whose null check
                        // then starts a load.
                        listener()
                    }

                    override fun onAdShowedFullScreenContent() {

                    }

                    override fun onAdImpression() {

                    }

                    override fun onAdClicked() {

                    }
                }
            }

            mInterstitialAd?.show(context)
            if (mInterstitialAd == null) {
                // With no cached ad, the caller continues at once instead of waiting for an ad.
                listener()
                loadInter(context)
            }
        }

        /**
         * Starts an asynchronous load that fills the shared slot; calls made while a load is
         * pending start another, and the last callback to arrive decides the slot's value.
         */
        fun loadInter(context: Context) {
            if (add) {
                var adRequest = AdRequest.Builder().build()
                InterstitialAd.load(context, inter, adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // No retry happens here; a later showInter with an empty slot starts one.
                        mInterstitialAd = null // Ensure everything related to the ad is null
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        mInterstitialAd = interstitialAd
                    }
                })
            }
        }

        /**
         * Loads a new rewarded interstitial on every call and shows it as soon as it loads.
         * Nothing is kept for later calls. The listener runs once, on load failure or just before
         * the ad is shown. It never runs while add is false.
         */
        fun showInterReward(activity: AppCompatActivity, listener: () -> Unit) {
            if (add) {

                var adRequest = AdRequest.Builder().build()

                RewardedInterstitialAd.load(activity, inter_Reward, adRequest, object : RewardedInterstitialAdLoadCallback() {


                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedInterstitialAd = null
                        listener()
                    }

                    override fun onAdLoaded(ad: RewardedInterstitialAd) {
                        // The listener runs before the ad is shown, so the caller's next step
                        // starts under the ad.
                        listener()
                        rewardedInterstitialAd = ad
                        rewardedInterstitialAd?.apply {
                            fullScreenContentCallback = object : FullScreenContentCallback() {
                                override fun onAdDismissedFullScreenContent() {
                                    // Each call loads a new ad, so clearing here only drops the
                                    // reference to the ad that was used.
                                    rewardedInterstitialAd = null // Ensure everything related to the ad is null

                                }

                                override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                                    rewardedInterstitialAd = null // Ensure everything related to the ad is null

                                }

                                override fun onAdShowedFullScreenContent() {

                                }

                                override fun onAdImpression() {

                                }

                                override fun onAdClicked() {

                                }
                            }
                        }

                        // The reward listener is empty, so earning a reward triggers no app
                        // action.
                        rewardedInterstitialAd?.show(activity, OnUserEarnedRewardListener { })


                    }
                })
            }
        }



    }
}
