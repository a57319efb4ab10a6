/*
 * Shows a splash screen with an animated loader while it fetches remote settings, then loads an
 * app-open ad and a native ad before letting the user continue. It makes two requests in a chain:
 * the GetApp response supplies a list of apps, and the GetFields response supplies named keys that
 * are copied into ApplicationApp's shared fields. When the settings arrive, control passes on to
 * loadOpen and then loadNative. Any failed or empty step instead reveals the next button, which
 * shows an interstitial and swaps in ListFragment. A main-looper handler posts a five-second
 * fallback that reveals the button, and onDestroy removes it.
 */
package com.master.craf

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.master.craf.databinding.FragmentSplashBinding
import com.master.craf.rest.GetApp
import com.master.craf.rest.GetFields
import com.master.craf.rest.RestApi
import com.yandex.metrica.YandexMetrica
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashFragment : Fragment(R.layout.fragment_splash) {
    /**
     * Assigned in onViewCreated; any callback that reads it before then would throw because it is
     * lateinit.
     */
    lateinit var binding: FragmentSplashBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSplashBinding.bind(view)
        YandexMetrica.reportEvent("splash")
        Glide.with(this).asGif().load(R.raw.loader).into(binding.loader)
        // The coroutine only starts the request: enqueue returns at once, and the results arrive
        // in the callbacks below.
        CoroutineScope(Dispatchers.IO).launch {
            RestApi.create().getApp().enqueue(object :
                Callback<GetApp> {
                override fun onResponse(call: Call<GetApp>, response: Response<GetApp>) {
                    // The response can arrive after the fragment is detached, when requireActivity
                    // would throw, so the callback stops here.
                    if (isAdded.not()) {
                        return
                    }
                    val body = response.body()
                    // A missing body or data list ends the flow here, as a GetApp failure does,
                    // and the user continues with no ads loaded.
                    if (body?.data == null) {
                        binding.buttonNext.visibility = View.VISIBLE
                        return
                    }
                    // Kept so the second callback can match the "Pereliv" keys against these
                    // app_id values.
                    val data = body.data
                    // The settings are requested for this app's own package name.
                    RestApi.create()
                        .getFields(requireActivity().packageName)
                        .enqueue(object : Callback<GetFields> {
                            override fun onResponse(call: Call<GetFields>, response: Response<GetFields>) {
                                if (isAdded.not()) {
                                    return
                                }
                                val body = response.body()
                                if (body != null) {
                                    // A false status leaves every ApplicationApp field untouched
                                    // and goes straight to the next button.
                                    if (body.info.status) {
                                        // Remote settings: ad switch, ad unit ids and cross-promoted apps
                                        for (i in body.data) {
                                            // Each entry sets at most one field, chosen by its
                                            // name, and names that match no branch are ignored. A
                                            // repeated name overwrites the earlier value. For
                                            // example, key "1" turns ads on, while "0" or any
                                            // other value turns them off.
                                            if (i.name == "Add") {
                                                ApplicationApp.add = i.key == "1"
                                            }
                                            if (i.name == "Pereliv") {
                                                // Every app in the first response whose app_id
                                                // equals this key is appended, so two "Pereliv"
                                                // entries can add two apps.
                                                for (k in data) {
                                                    if (i.key == k.app_id) {
                                                        ApplicationApp.listApp.add(k)
                                                    }
                                                }
                                            }
                                            if (i.name == "Open") {
                                                ApplicationApp.open = i.key
                                            }
                                            if (i.name == "Inter") {
                                                ApplicationApp.inter = i.key
                                            }
                                            if (i.name == "Nativ_Dialog") {
                                                ApplicationApp.nativ_Dialog = i.key
                                            }
                                            if (i.name == "Nativ_Download") {
                                                ApplicationApp.nativ_Download = i.key
                                            }
                                            if (i.name == "Nativ_Opis") {
                                                ApplicationApp.nativ_Opis = i.key
                                            }
                                            if (i.name == "Nativ_Spl") {
                                                ApplicationApp.nativ_Spl = i.key
                                            }
                                            if (i.name == "Nativ_Spis") {
                                                ApplicationApp.nativ_Spis = i.key
                                            }
                                            if (i.name == "Nativ_Last") {
                                                ApplicationApp.nativ_Last = i.key
                                            }
                                            if (i.name == "Nativ_Screen") {
                                                ApplicationApp.nativ_Screen = i.key
                                            }
                                            if (i.name == "Reward") {
                                                ApplicationApp.reward = i.key
                                            }
                                            if (i.name == "Inter_Reward") {
                                                ApplicationApp.inter_Reward = i.key
                                            }
                                            if (i.name == "Banner") {
                                                ApplicationApp.banner = i.key
                                            }
                                        }
                                        // Runs only after the whole loop, so the add flag and the
                                        // open ad id are already set when loadOpen reads them.
                                        loadOpen()
                                    } else {
                                        binding.buttonNext.visibility = View.VISIBLE
                                    }
                                } else {
                                    binding.buttonNext.visibility = View.VISIBLE
                                }
                            }

                            override fun onFailure(call: Call<GetFields>, t: Throwable) {
                                binding.buttonNext.visibility = View.VISIBLE
                            }
                        })
                }

                override fun onFailure(call: Call<GetApp>, t: Throwable) {
                    binding.buttonNext.visibility = View.VISIBLE
                }
            })
        }
        // The listener is attached at once, but the paths above decide when the button becomes
        // visible.
        binding.buttonNext.setOnClickListener {
            (requireActivity() as MainActivity).apply {
                // The interstitial is requested before the switch to ListFragment; what it shows
                // depends on whether loadInter has already run.
                ApplicationApp.showInter(this)
                showFragment(ListFragment())
            }
        }
    }

    /**
     * Loads the app-open ad when ads are enabled. Both load outcomes lead to loadNative; with ads
     * off, the button is shown and no native ad is requested.
     */
    fun loadOpen() {
        if (ApplicationApp.add) {
            AppOpenAd.load(
                requireContext(),
                ApplicationApp.open,
                AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        if (isAdded.not()) {
                            return
                        }
                        loadNative()
                    }

                    override fun onAdLoaded(ad: AppOpenAd) {
                        super.onAdLoaded(ad)
                        if (isAdded.not()) {
                            return
                        }
                        YandexMetrica.reportEvent("open")
                        // The native ad is started before the open ad is shown, so the splash slot
                        // can fill behind it.
                        loadNative()
                        ad.show(requireActivity())
                    }
                })
        } else {
            binding.buttonNext.visibility = View.VISIBLE

        }
    }
    fun loadNative(){
        // A fallback is posted on each call: after 5000 ms the button appears, even if the native
        // ad is still pending.
        handler.postDelayed(runnable, 5000)
        // The native ad unit id comes from the "Nativ_Spl" setting copied earlier.
        val adLoader = AdLoader.Builder(requireContext(), ApplicationApp.nativ_Spl).forNativeAd { ad ->
            if(isAdded.not()){return@forNativeAd}
            binding.loader.visibility = View.GONE
            binding.text.visibility = View.GONE
            binding.template.setNativeAd(ad)
            binding.buttonNext.visibility = View.VISIBLE
            binding.template.visibility = View.VISIBLE
            YandexMetrica.reportEvent("nat_splash")
            // Preloads the interstitial so that showInter on the button click has one to show.
            ApplicationApp.loadInter(requireContext())
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                if (isAdded.not()) {
                    return
                }
                // On failure, the template slot is reused for a cross-promoted app instead of a
                // native ad.
                binding.template.visibility = View.VISIBLE
                binding.buttonNext.visibility = View.VISIBLE
                // With listApp empty, for example when no "Pereliv" key matched, the slot stays
                // blank.
                binding.template.setPerelivAd(ApplicationApp.listApp.randomOrNull())
                YandexMetrica.reportEvent("pereliv_splash")
                ApplicationApp.loadInter(requireContext())
            }
        })
            .withNativeAdOptions(NativeAdOptions.Builder().build()).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Bound to the main looper, so the runnable can change views on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    // Fallback: show the next button if no native ad arrives within the delay
    var runnable = Runnable {
        binding.buttonNext.visibility = View.VISIBLE
        ApplicationApp.loadInter(requireContext())
    }

    /**
     * Removing the pending runnable stops it from touching the binding or requireContext after the
     * fragment is gone.
     */
    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        super.onDestroy()
    }
}
