/*
 * Renders a mixed list of mod rows, native-ad slots and banner-ad slots. getItemViewType maps each
 * item's class to a code, onCreateViewHolder picks the layout and holder for that code, and
 * onBindViewHolder fills the holder that matches the item. Every bind of an ad slot starts a new
 * ad request. A tap on a mod row hands its Mod to listener, and the single update flag controls
 * the badge on all mod rows.
 */
package com.master.craf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.ItemBanerBinding
import com.master.craf.databinding.ItemModBinding
import com.master.craf.databinding.ItemNativeBinding
import com.master.craf.rest.Banner
import com.master.craf.rest.BaseModel
import com.master.craf.rest.Mod
import com.master.craf.rest.NativeBanner
import com.yandex.metrica.YandexMetrica

class ModAdapter(var update: Boolean, var windowManager: WindowManager, var list: ArrayList<BaseModel>, val listener: (Mod) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // The codes are 1 for Mod, 2 for NativeBanner and 0 for anything else, Banner included.
        // They must stay in step with the branches in onCreateViewHolder.
        return if (list[position] is Mod) 1 else if (list[position] is NativeBanner) 2 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val obj = list[position]
        if (obj is Mod) {
            // Each holder type check means nothing is bound when the item and the holder disagree.
            if (holder is ViewHolder) {
                holder.binding.itemName.text = obj.name
                Glide.with(holder.itemView.context)
                    .load(obj.preview)
                    .into(holder.binding.itemImage)
                // The listener is set again on every bind so that a recycled row reports the item
                // it now shows.
                holder.itemView.setOnClickListener {
                    listener(obj)
                }
                // Both branches set the visibility because a recycled view keeps whatever it had
                // before.
                if (update) {
                    holder.binding.itemUpdate.visibility = View.VISIBLE
                } else {
                    holder.binding.itemUpdate.visibility = View.GONE
                }
            }
        } else if (obj is Banner) {
            if (holder is ViewHolderBanner) {
                holder.loadAd()
            }
        } else if (obj is NativeBanner) {
            if (holder is ViewHolderNative) {
                holder.loadAd()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val binding = ItemModBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_mod, parent, false))
            return ViewHolder(binding)
        } else if (viewType == 2) {
            val binding = ItemNativeBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_native, parent, false))
            return ViewHolderNative(binding)
        } else {
            val binding = ItemBanerBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_baner, parent, false))
            return ViewHolderBanner(binding, windowManager)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Holds a container that gets a newly created banner AdView on each bind.
     */
    class ViewHolderBanner(var binding: ItemBanerBinding, var windowManager: WindowManager) : RecyclerView.ViewHolder(binding.root){
        fun loadAd() {
            // Clearing the container stops a recycled slot from stacking AdViews.
            binding.addItem.removeAllViews()
            // Posting waits until the container has been laid out, so its width is measured and is
            // not 0.
            binding.addItem.post{
                val adView = AdView(itemView.context)
                binding.addItem.addView(adView)
                // The ad unit ID and the ad size must be set before loadAd is called.
                adView.adUnitId = ApplicationApp.banner
                adView.setAdSize(ApplicationApp.getAdSize(itemView.context, binding.addItem.width, windowManager))
                val adRequest = AdRequest.Builder().build()
                adView.loadAd(adRequest)
            }
        }
    }

    /**
     * Fills a native template with a loaded ad, or with ApplicationApp.listApp content when
     * loading fails.
     */
    class ViewHolderNative(var binding: ItemNativeBinding) : RecyclerView.ViewHolder(binding.root){
        fun loadAd() {
            // A new loader and a new request are built on each bind of the slot.
            val adLoader = AdLoader.Builder(itemView.context, ApplicationApp.nativ_Spis)
                .forNativeAd { ad ->
                    binding.template.setNativeAd(ad)
                    YandexMetrica.reportEvent("nat_list")
                }
                .withAdListener(object : AdListener() {
                    // On failure the template gets a random listApp entry instead, and a separate
                    // event is reported.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // With listApp empty the slot stays blank.
                        binding.template.setPerelivAd(ApplicationApp.listApp.randomOrNull())
                        YandexMetrica.reportEvent("pereliv_list")
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .build()
                )
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Only holds the binding; onBindViewHolder fills it.
     */
    class ViewHolder(var binding: ItemModBinding) : RecyclerView.ViewHolder(binding.root)
}
