/*
 * Shows the Mod passed as the "item" extra by its preview and name, and opens a rating dialog on
 * every creation. Install turns the file named after the last entry of item.files into a content
 * URI through FileProvider. It then asks another app to view that URI as application/mcworld, and
 * shows an error dialog when no app can. When ApplicationApp.add is set, a native ad fills the
 * template, or a random listApp entry fills it on failure. Leaving through buttonOther or a
 * non-rotation destroy shows the interstitial.
 */
package com.master.craf

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.ActivityFinishBinding
import com.master.craf.rest.Mod
import com.yandex.metrica.YandexMetrica
import java.io.File

class FinishActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityFinishBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws if the extra is absent or is not a Mod.
        val item = intent.getSerializableExtra("item") as Mod
        Glide.with(this).load(item.preview).into(binding.itemPromo)
        binding.itemTitle.text = item.name

        binding.buttonOther.setOnClickListener {
            ApplicationApp.showInter(this)
            finish()
        }

        binding.buttonInstall.setOnClickListener {
            // last() throws NoSuchElementException when files is empty; only the file name is
            // used, resolved inside filesDir.
            val file = File(filesDir, item.files.last().name)
            installMod(file)
        }

        if (ApplicationApp.add) {
            binding.template.visibility = View.VISIBLE
            val adLoader = AdLoader.Builder(this, ApplicationApp.nativ_Last)
                .forNativeAd { ad: NativeAd ->
                    // Show the ad.
                    if (isDestroyed) {
                        // The ad can arrive after the activity is gone, when its views are no
                        // longer shown, so it is dropped.
                        return@forNativeAd
                    }
                    binding.template.setNativeAd(ad)
                    YandexMetrica.reportEvent("nat_finish")
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // If the ad fails, a random listApp entry fills the slot. With listApp
                        // empty the slot stays blank.
                        binding.template.setPerelivAd(ApplicationApp.listApp.randomOrNull())
                        YandexMetrica.reportEvent("pereliv_finish")
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build()
                )
                .build()
            val adRequest = AdRequest.Builder().build()
            // Loading is asynchronous: one of the two callbacks above later fills the template.
            adLoader.loadAd(adRequest)
        } else {
            binding.template.visibility = View.GONE
        }

        // Since this runs in onCreate, a rotation shows the dialog again.
        showRateDialog()

    }

    override fun onDestroy() {
        // showInter also runs here, so leaving through buttonOther calls it twice: on the click
        // and when finish() destroys the activity. A rotation's destroy shows nothing.
        if (!isChangingConfigurations) ApplicationApp.showInter(this)
        super.onDestroy()
    }

    fun installMod(file: File) {
        val context: Context = this
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the packageName + ".provider" authority.
        val uri =
            FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val intent = Intent("android.intent.action.VIEW")
        intent.setDataAndType(uri, "application/" + "mcworld")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The grant lets the receiving app read the content URI, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()

            AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage("Minecraft PE is not installed on your device, or its version is outdated. Please install the game and try again.")
                .setPositiveButton("ok", null).show()

        }
    }

    private fun showRateDialog() {
        val context = this
        // There is no parent here because the dialog supplies its own container through setView.
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_rate, null, false)

        val ratingBar = view.findViewById<RatingBar>(R.id.rating_bar)
        val rateNo = view.findViewById<TextView>(R.id.rateNo)



        // show() returns the dialog, so the click listener below can dismiss it.
        val dialog = androidx.appcompat.app.AlertDialog.Builder(context)
            .setView(view).show()

        rateNo.setOnClickListener {
            // Only ratings of 4 or more open the store: 3.5 just closes the dialog, 4.0 opens the
            // listing first.
            if (ratingBar.rating >= 4) {
                val packageName: String = this.packageName
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            }
            // Runs for every rating, so the dialog closes after one tap either way.
            dialog.dismiss()
        }

    }
}
