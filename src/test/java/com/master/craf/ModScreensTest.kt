/*
 * Walks one mod through the screens that follow the list: OpenActivity, DetailActivity,
 * InstructionActivity, DownloadActivity and FinishActivity. Each screen is launched on its own
 * with the mod as the item extra. Each test checks what the screen shows from the mod, and that
 * its button starts the next screen with the same mod and finishes itself. The download tests also
 * check saved files, failure handling and refused names, and the finish tests check the rating
 * dialog and the install intent.
 */
package com.master.craf

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.AdView
import com.master.craf.rest.Mod
import com.master.craf.rest.RestApi
import java.io.File
import libcore.content.type.MimeMap
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class ModScreensTest : AppTest() {

    /**
     * The first served mod, Castle Map, which has the two download parts and two instruction
     * images the tests below expect.
     */
    private val mod = mods()[0]

    private inline fun <reified A : Activity> open(): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), A::class.java).putExtra("item", mod)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    private fun adsOn() {
        ApplicationApp.add = true
        // apps()[0] is Skins Catalogue, which the screens' ad slot then shows.
        ApplicationApp.listApp.add(apps()[0])
    }

    private fun assertStarted(activity: Activity, expected: Class<*>) {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(expected.name, started.component!!.className)
        assertEquals(mod.name, (started.getSerializableExtra("item") as Mod).name)
        // Each step finishes its screen as it starts the next.
        assertTrue(activity.isFinishing)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.perelivName() = findViewById<TemplateView>(R.id.template).binding.perelivName.text

    @Test
    fun openShowsTitleAndCrossPromotionThenDetail() {
        adsOn()
        val activity = open<OpenActivity>()
        assertEquals("Castle Map", activity.text(R.id.itemTitle))
        // The card appears after setup returns, so the test waits for it; by then the ad slot
        // holds the cross-promoted app.
        until { activity.findViewById<View>(R.id.cardButton).visibility == View.VISIBLE }
        assertEquals("Skins Catalogue", activity.perelivName())
        activity.findViewById<View>(R.id.buttonNext).performClick()
        assertStarted(activity, DetailActivity::class.java)

        // With the app list empty, the card must still appear.
        ApplicationApp.listApp.clear()
        val bare = open<OpenActivity>()
        until { bare.findViewById<View>(R.id.cardButton).visibility == View.VISIBLE }
    }

    @Test
    fun detailShowsModBannerAndCrossPromotionThenInstructions() {
        adsOn()
        val activity = open<DetailActivity>()
        assertEquals("Castle Map", activity.text(R.id.itemTitle))
        assertEquals(mod.description, activity.text(R.id.itemDescription))
        until { activity.findViewById<View>(R.id.buttonNext).visibility == View.VISIBLE }
        // The banner is an AdView placed as the first child of itemBanner.
        val banner = activity.findViewById<FrameLayout>(R.id.itemBanner).getChildAt(0) as AdView
        assertEquals(ApplicationApp.banner, banner.adUnitId)
        assertEquals("Skins Catalogue", activity.perelivName())
        activity.findViewById<View>(R.id.buttonNext).performClick()
        assertStarted(activity, InstructionActivity::class.java)
    }

    @Test
    fun instructionsShowImagesThenDownload() {
        val activity = open<InstructionActivity>()
        assertEquals("Castle Map", activity.text(R.id.itemTitle))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.recyclerViewImages).adapter!!.itemCount)
        activity.findViewById<View>(R.id.buttonNext).performClick()
        assertStarted(activity, DownloadActivity::class.java)
    }

    @Test
    fun downloadSavesEachPartThenFinishes() {
        // A device's MediaStore takes any download; Robolectric's wants a known extension.
        val mimeMap = MimeMap.getDefault()
        MimeMap.setDefaultSupplier { mimeMap.buildUpon().addMimeMapping("application/mcworld", listOf("mcworld")).build() }
        val activity = open<DownloadActivity>()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerViewDownload)
        val row = { position: Int -> (rows.findViewHolderForAdapterPosition(position) as DownloadAdapter.ViewHolder).binding }
        for (position in 0..1) {
            // Rows number the parts from 1, so position 0 reads Download Part 1.
            assertEquals("Download Part ${position + 1}", row(position).itemPart.text)
            row(position).layoutPart.performClick()
            // Each part downloads off the main thread, and its row shows the complete mark only
            // when the download is done.
            until { row(position).layoutComplete.visibility == View.VISIBLE }
        }
        // The saved copy of part 2 must match the served file byte for byte, under the same name
        // in filesDir.
        assertArrayEquals(File(Catalogue.root, "storage/files/castle_part2.mcworld").readBytes(),
            File(activity.filesDir, "castle_part2.mcworld").readBytes())
        // Finishing the last part starts FinishActivity.
        assertStarted(activity, FinishActivity::class.java)
    }

    @Test
    fun downloadFailureHidesProgressAndLeavesPartToRetry() {
        val activity = open<DownloadActivity>()
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerViewDownload)
        val progress = activity.findViewById<View>(R.id.progress)
        // An error status, no connection, then a file that can't be written.
        val failures = listOf(
            { Catalogue.overrides["/storage/files/castle_part1.mcworld"] = null },
            { RestApi.BASE_URL = "http://127.0.0.1:1" },
            { RestApi.BASE_URL = Catalogue.url; Catalogue.overrides.clear(); File(activity.filesDir, "castle_part1.mcworld").mkdirs() })
        for (failure in failures) {
            failure()
            val row = (rows.findViewHolderForAdapterPosition(0) as DownloadAdapter.ViewHolder).binding
            row.layoutPart.performClick()
            // The progress shows as soon as the row is tapped; after each failure it hides while
            // the part stays tappable for a retry.
            assertEquals(View.VISIBLE, progress.visibility)
            until { progress.visibility == View.GONE }
            assertEquals(View.VISIBLE, row.layoutPart.visibility)
        }
        // No failure may move on to FinishActivity.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun downloadRefusesNameOutsideFilesDir() {
        val activity = open<DownloadActivity>()
        // ../escape.mcworld resolves to the parent of filesDir, so the write is refused and no
        // file appears there, while a plain name inside filesDir is accepted.
        assertFalse(activity.writeResponseBodyToDisk("x".toResponseBody(), "../escape.mcworld"))
        assertFalse(File(activity.filesDir.parentFile, "escape.mcworld").exists())
        assertTrue(activity.writeResponseBodyToDisk("x".toResponseBody(), "inside.mcworld"))
    }

    @Test
    fun finishInstallsLastFileAndRateOpensStore() {
        val activity = open<FinishActivity>()
        assertEquals("Castle Map", activity.text(R.id.itemTitle))
        // The rating dialog opens together with FinishActivity.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.rating_bar).rating = 4f
        dialog.findViewById<View>(R.id.rateNo).performClick()
        // A rating of 4 sends the user to this app's own store page, here through the market link.
        assertEquals("market://details?id=com.master.craf", shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(R.id.buttonInstall).performClick()
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/mcworld", install.type)
        // Install opens the last downloaded part, castle_part2, through the app's provider with
        // the mcworld MIME type.
        assertEquals("content://com.master.craf.provider/files/castle_part2.mcworld", install.dataString)

        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // install then shows an alert instead of starting one.
        shadowOf(activity.application).checkActivities(true)
        activity.findViewById<View>(R.id.buttonInstall).performClick()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }

    @Test
    fun rateBelowFourOpensNothing() {
        val activity = open<FinishActivity>()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.rating_bar).rating = 3f
        dialog.findViewById<View>(R.id.rateNo).performClick()
        // Below 4, nothing starts and rateNo only closes the dialog.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(dialog.isShowing)
    }
}
