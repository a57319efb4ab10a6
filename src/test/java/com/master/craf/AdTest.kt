/*
 * Checks ApplicationApp's ad calls and TemplateView: interstitials fall back to running the
 * caller's listener, the banner width comes from screen pixels and density, and the template
 * switches between a cross-promoted app and a native ad.
 */
package com.master.craf

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class AdTest : AppTest() {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun showInterRunsListenerWhenNoAdIsCached() {
        ApplicationApp.add = true
        var ran = false
        // With no interstitial cached, the listener must run at once, before this call returns;
        // the calls after it only need to complete without a listener.
        ApplicationApp.showInter(activity) { ran = true }
        assertTrue(ran)
        ApplicationApp.showInter(activity)
        ApplicationApp.loadInter(activity)
    }

    @Test
    fun showInterRewardRunsListenerOnFailedLoadOnlyWithAdsOn() {
        var runs = 0
        ApplicationApp.showInterReward(activity) { runs++ }
        // One idle pass of the main looper delivers the failed load, and with ads off the listener
        // still must not run.
        until { true }
        assertEquals(0, runs)
        ApplicationApp.add = true
        ApplicationApp.showInterReward(activity) { runs++ }
        // With ads on, the listener waits for the load's failure on the main looper rather than
        // running inside the call.
        assertEquals(0, runs)
        until { runs == 1 }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun adSizeIsWidthInDp() {
        // xhdpi is density 2, so 1080 px of width gives 1080 / 2 = 540 dp.
        assertEquals(540, ApplicationApp.getAdSize(activity, 1080, activity.windowManager).width)
    }

    @Test
    fun templateShowsCrossPromotionOrNativeAd() {
        val template = TemplateView(activity, null)
        template.setPerelivAd(apps()[1])
        assertEquals("Maps Catalogue", template.binding.perelivName.text)
        template.binding.pereliv.performClick()
        assertEquals("market://details?id=com.catalogue.maps", shadowOf(activity).nextStartedActivity.dataString)

        template.setNativeAd(object : NativeAd() {
            override fun getHeadline() = "Headline"
            override fun getBody() = "Body"
            override fun getCallToAction() = "Install"
        })
        assertEquals("Headline", template.binding.headline.text)
        assertEquals("Install", template.binding.callToAction.text)
        assertEquals(View.VISIBLE, template.binding.nativeAdView.visibility)
        assertFalse(template.binding.pereliv.visibility == View.VISIBLE)
    }
}
