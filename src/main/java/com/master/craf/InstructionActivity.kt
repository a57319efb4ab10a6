/*
 * Shows the Mod from the "item" extra with its title, preview and a vertical list of its images.
 * The code makes buttonNext visible in each of three outcomes: the native ad arrives, the ad fails
 * and a random listApp entry fills the slot, or ads are off. The button passes the same Mod on to
 * DownloadActivity and closes this screen.
 */
package com.master.craf

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.ActivityInstructionBinding
import com.master.craf.rest.Mod
import com.yandex.metrica.YandexMetrica

class InstructionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityInstructionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws if the extra is absent or is not a Mod.
        val item = intent.getSerializableExtra("item") as Mod
        binding.itemTitle.text = item.name
        Glide.with(this).load(item.preview).into(binding.itemPromo)

        if (ApplicationApp.add) {
            binding.template.visibility = View.VISIBLE
            val adLoader = AdLoader.Builder(this, ApplicationApp.nativ_Screen)
                .forNativeAd { ad: NativeAd ->
                    // Show the ad.
                    if (isDestroyed) {
                        // An ad that arrives after destruction is ignored, and the button is not
                        // touched.
                        return@forNativeAd
                    }
                    YandexMetrica.reportEvent("nat_instruction")
                    binding.template.setNativeAd(ad)
                    // The button appears only once the ad has been placed.
                    binding.buttonNext.visibility = View.VISIBLE
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        binding.buttonNext.visibility = View.VISIBLE
                        // With listApp empty the slot stays blank.
                        binding.template.setPerelivAd(
                            ApplicationApp.listApp.randomOrNull()
                        )
                        YandexMetrica.reportEvent("pereliv_instruction")
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build()
                )
                .build()
            val adRequest = AdRequest.Builder().build()
            adLoader.loadAd(adRequest)
        } else {
            binding.template.visibility = View.GONE
            binding.buttonNext.visibility = View.VISIBLE
        }



        binding.recyclerViewImages.layoutManager = LinearLayoutManager(this)
        // The adapter holds item.images itself, so it shows exactly the images carried in the
        // extra.
        binding.recyclerViewImages.adapter = ImagesAdapter(item.images)

        binding.buttonNext.setOnClickListener {
            val i = Intent(this, DownloadActivity::class.java)
            // The same key lets DownloadActivity read the Mod as this screen did.
            i.putExtra("item", item)
            startActivity(i)
            // Finishing removes this screen, so going back from DownloadActivity skips it.
            finish()
        }
    }

    override fun onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed()
    }
}
