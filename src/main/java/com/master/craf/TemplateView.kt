package com.master.craf

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.master.craf.databinding.ViewTemplateBinding
import com.master.craf.rest.App

/**
 * The ad slot of each screen: a native ad, or the cross-promotion of one of listApp's apps.
 */
class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val binding = ViewTemplateBinding.inflate(LayoutInflater.from(context), this, true)

    fun setNativeAd(ad: NativeAd) {
        binding.pereliv.visibility = View.GONE
        binding.headline.text = ad.headline
        binding.body.text = ad.body
        binding.callToAction.text = ad.callToAction
        binding.nativeAdView.setNativeAd(ad)
        binding.nativeAdView.visibility = View.VISIBLE
    }

    /** Leaves the slot as it is when there is no app, as when listApp is empty. */
    fun setPerelivAd(app: App?) {
        if (app == null) return
        binding.nativeAdView.visibility = View.GONE
        Glide.with(this).load(app.image).into(binding.perelivImage)
        binding.perelivName.text = app.name
        binding.pereliv.visibility = View.VISIBLE
        binding.pereliv.setOnClickListener {
            // Same store links as FinishActivity's rate dialog.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.app_id}")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${app.app_id}")))
            }
        }
    }
}
