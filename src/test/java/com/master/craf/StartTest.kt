package com.master.craf

import android.view.View
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    private fun splash(): SplashFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val splash = activity.supportFragmentManager.findFragmentById(R.id.container) as SplashFragment
        until { splash.binding.buttonNext.visibility == View.VISIBLE }
        return splash
    }

    @Test
    fun startShowsSplashAndSchedulesReminder() {
        // splash() waits for the splash's requests, so that none of them ends in a later test.
        val activity = splash().requireActivity()
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosByTag("tag").get().size)
    }

    @Test
    fun splashAppliesFieldsFallsBackToCrossPromotionAndNextShowsList() {
        val splash = splash()
        assertTrue(ApplicationApp.add)
        assertEquals("stand-in/open", ApplicationApp.open)
        assertEquals("stand-in/banner", ApplicationApp.banner)
        assertEquals(listOf("com.catalogue.skins"), ApplicationApp.listApp.map { it.app_id })
        assertEquals("Skins Catalogue", splash.binding.template.binding.perelivName.text)
        val activity = splash.requireActivity()
        splash.binding.buttonNext.performClick()
        until { activity.supportFragmentManager.findFragmentById(R.id.container) is ListFragment }
    }

    @Test
    fun splashFieldRules() {
        // Only the key "1" turns ads on; a Pereliv key adds only the app whose app_id matches.
        Catalogue.overrides["/api/com.master.craf/fields"] =
            """{"info":{"status":true},"data":[{"name":"Add","key":"true"},{"name":"Pereliv","key":"com.catalogue.maps"}]}"""
        splash()
        assertFalse(ApplicationApp.add)
        assertEquals(listOf("com.catalogue.maps"), ApplicationApp.listApp.map { it.app_id })
    }

    @Test
    fun splashShowsNextWhenFieldsFail() {
        Catalogue.overrides["/api/com.master.craf/fields"] = "not json"
        val splash = splash()
        assertFalse(ApplicationApp.add)
        assertEquals(View.GONE, splash.binding.template.visibility)
    }

    @Test
    fun splashShowsNextWhenAppsOrFieldsGiveNothing() {
        // A failed or bodiless app list, fields with no body or a false status, and ads on with no
        // cross-promoted app for the failed native ad.
        for ((path, reply) in listOf(
            "/api/applications" to "not json",
            "/api/applications" to null,
            "/api/com.master.craf/fields" to null,
            "/api/com.master.craf/fields" to """{"info":{"status":false},"data":[]}""",
            "/api/com.master.craf/fields" to """{"info":{"status":true},"data":[{"name":"Add","key":"1"}]}""")) {
            Catalogue.overrides.clear()
            Catalogue.overrides[path] = reply
            splash()
        }
    }
}
