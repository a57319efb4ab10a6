/*
 * Intermediate screen that shows the tapped mod's name while loading a native ad. The button card
 * is revealed once the ad arrives or fails to load, and it forwards the same Mod to
 * DetailActivity. The activity then finishes, so back from DetailActivity does not return here.
 */
package com.master.craf

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.ActivityOpenBinding
import com.master.craf.rest.Mod
import com.yandex.metrica.YandexMetrica

class OpenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityOpenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Requires a Mod under "item", otherwise the cast throws.
        val item = intent.getSerializableExtra("item") as Mod
        binding.itemTitle.text = item.name
        binding.buttonNext.setOnClickListener {
            val intent = Intent(this, DetailActivity::class.java)
            intent.putExtra("item", item)
            startActivity(intent)
            // Finishing removes this screen from the back stack.
            finish()
        }
        val adLoader = AdLoader.Builder(this, ApplicationApp.nativ_Dialog)
            .forNativeAd { ad ->
                if (isDestroyed) {
                    // A late ad that arrives after the activity is destroyed is dropped before any
                    // view is touched, and the button stays hidden.
                    return@forNativeAd
                }
                binding.template.setNativeAd(ad)
                // The button appears only once the ad has filled the template.
                binding.cardButton.visibility = View.VISIBLE
                YandexMetrica.reportEvent("nat_open")
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The button is shown on failure too, so the user can go on either way.
                    binding.cardButton.visibility = View.VISIBLE
                    // With listApp empty the slot stays blank.
                    binding.template.setPerelivAd(ApplicationApp.listApp.randomOrNull())
                    YandexMetrica.reportEvent("pereliv_open")
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .build()
            )
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun onBackPressed() {
        // Adds nothing beyond the default back handling.
        super.onBackPressed()
    }
}
