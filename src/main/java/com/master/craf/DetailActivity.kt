/*
 * Shows one Mod received in the "item" extra, with its title, description and preview image, plus
 * a banner and a native ad slot when ads are enabled. The Next button appears once the native ad
 * loads or fails, or at once when ads are off. Pressing it opens InstructionActivity with the same
 * item, shows a cached interstitial and closes this screen.
 */
package com.master.craf

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.ActivityDetailBinding
import com.master.craf.rest.Mod
import com.yandex.metrica.YandexMetrica

class DetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The non-null cast makes startup fail if the extra is absent or holds another type.
        val item = intent.getSerializableExtra("item") as Mod

        binding.itemTitle.text = item.name
        binding.itemDescription.text = item.description

        Glide.with(this)
            .load(item.preview)
            .into(binding.itemPromo)

        if (ApplicationApp.add) {
            binding.itemBanner.visibility = View.VISIBLE
            binding.template.visibility = View.VISIBLE
            // Posting waits until layout, because before it itemBanner.width is 0 and the banner
            // would be 0 dp wide.
            binding.itemBanner.post {
                val adView = AdView(this)
                binding.itemBanner.addView(adView)
                adView.adUnitId = ApplicationApp.banner
                // Ad unit and size are set before loadAd, which needs both.
                adView.adSize = ApplicationApp.getAdSize(this, binding.itemBanner.width, windowManager)

                val request = AdRequest.Builder().build()
                adView.loadAd(request)
            }
            val adLoader = AdLoader.Builder(this, ApplicationApp.nativ_Opis)
                .forNativeAd { nativeAd ->
                    // Проверяем, уничтожена ли активность
                    if (isDestroyed) {
                        return@forNativeAd
                    }
                    binding.template.setNativeAd(nativeAd)
                    // Next stays hidden until the native ad outcome is known, so users wait for
                    // the ad slot to fill.
                    binding.buttonNext.visibility = View.VISIBLE
                    YandexMetrica.reportEvent("nat_detail")

                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Each failure shows a newly chosen random listApp entry through
                        // setPerelivAd.
                        binding.buttonNext.visibility = View.VISIBLE
                        // With listApp empty the slot stays blank.
                        binding.template.setPerelivAd(ApplicationApp.listApp.randomOrNull())
                        YandexMetrica.reportEvent("pereliv_detail")


                    }
                })
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()



            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            binding.itemBanner.visibility = View.GONE
            binding.template.visibility = View.GONE
            binding.buttonNext.visibility = View.VISIBLE

        }

        binding.buttonNext.setOnClickListener {
            val intent = Intent(this, InstructionActivity::class.java)
            intent.putExtra("item", item)
            startActivity(intent)


            // Shows the cached interstitial over the newly started screen if one is ready;
            // otherwise it only starts a load for a later press.
            ApplicationApp.showInter(this)
            finish()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
