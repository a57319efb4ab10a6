/*
 * Drives the mod list through the real start. The splash loads its data from the local catalogue,
 * and Next opens ListFragment. The tests check which entries the adapter holds, how ad slots are
 * spaced among the mods, what a row shows, and which screen a tap opens with ads on or off.
 */
package com.master.craf

import android.content.Intent
import android.view.View
import com.master.craf.rest.Banner
import com.master.craf.rest.Mod
import com.master.craf.rest.NativeBanner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ListTest : AppTest() {

    /** The list as the splash's Next shows it. */
    private fun list(intent: Intent = Intent()): ListFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val splash = activity.supportFragmentManager.findFragmentById(R.id.container) as SplashFragment
        until { splash.binding.buttonNext.visibility == View.VISIBLE }
        splash.binding.buttonNext.performClick()
        var list: ListFragment? = null
        // The list replaces the splash later, and its rows bind only after its own request, so the
        // wait ends once the first row's holder exists.
        until {
            list = activity.supportFragmentManager.findFragmentById(R.id.container) as? ListFragment
            list?.binding?.recyclerView?.findViewHolderForAdapterPosition(0) != null
        }
        return list!!
    }

    private fun slots(mods: Int): List<String> {
        ApplicationApp.add = true
        Catalogue.overrides["/api/com.master.craf/mods"] =
            """{"info":{"status":true},"data":[${(1..mods).joinToString { """{"name":"m$it"}""" }}]}"""
        return (list().binding.recyclerView.adapter as ModAdapter).list.map {
            when (it) { is Mod -> "M"; is NativeBanner -> "N"; is Banner -> "B"; else -> "?" }
        }
    }

    @Test
    fun adsOnListHasNativeSlotAndTapOpensOpenActivity() {
        val list = list()
        val adapter = list.binding.recyclerView.adapter as ModAdapter
        // The served catalogue has two mods, and with ads on a native slot follows the first, so
        // index 1 is a NativeBanner.
        assertEquals(listOf("Castle Map", "Farm Animals"), adapter.list.filterIsInstance<Mod>().map { it.name })
        assertEquals(NativeBanner::class.java, adapter.list[1].javaClass)
        val row = list.binding.recyclerView.findViewHolderForAdapterPosition(0) as ModAdapter.ViewHolder
        assertEquals("Castle Map", row.binding.itemName.text)
        assertEquals(View.GONE, row.binding.itemUpdate.visibility)
        row.itemView.performClick()
        val started = shadowOf(list.requireActivity()).nextStartedActivity
        assertEquals(OpenActivity::class.java.name, started.component!!.className)
        assertEquals("Castle Map", (started.getSerializableExtra("item") as Mod).name)
    }

    @Test
    fun adsOffListShowsUpdateBadgeAndTapOpensDetail() {
        // An Add key other than 1 leaves ads off, so the list holds only the two mods, and the
        // update extra shows the row's update badge.
        Catalogue.overrides["/api/com.master.craf/fields"] = """{"info":{"status":true},"data":[{"name":"Add","key":"0"}]}"""
        val list = list(Intent().putExtra("update", true))
        assertEquals(2, list.binding.recyclerView.adapter!!.itemCount)
        val row = list.binding.recyclerView.findViewHolderForAdapterPosition(0) as ModAdapter.ViewHolder
        assertEquals(View.VISIBLE, row.binding.itemUpdate.visibility)
        row.itemView.performClick()
        assertEquals(DetailActivity::class.java.name, shadowOf(list.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun adSlotPositions() {
        // One mod gets no slot. Ten give 14 entries: m1, native, m2 m3, banner, m4 m5 m6, banner,
        // m7 m8 m9, banner, m10.
        assertEquals(listOf("M"), slots(1))
        assertEquals("MNMMBMMMBMMMBM", slots(10).joinToString(""))
    }

    @Test
    fun listStaysBlankWithoutStatus() {
        Catalogue.overrides["/api/com.master.craf/mods"] = """{"data":[{"name":"m1"}]}"""
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = ListFragment()
        activity.showFragment(list)
        val end = System.currentTimeMillis() + 1000
        // With nothing to wait for, the test idles a fixed second; the reply lacks info, so its
        // status is false and the adapter stays unset.
        until { System.currentTimeMillis() > end }
        assertNull(list.binding.recyclerView.adapter)
    }
}
