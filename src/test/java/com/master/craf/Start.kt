/*
 * Runs the real start screen against the catalogue server named by the catalogue property, and
 * prints the texts of the visible views so the start can be seen without a device. It waits at
 * most 10 s for Next, then prints whatever is showing.
 */
package com.master.craf

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.master.craf.rest.RestApi
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, its host here: `mvn test -Dtest=Start`, with the catalogue at
 * -Dcatalogue (default http://127.0.0.1:8000). Not run by the test phase.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        RestApi.BASE_URL = System.getProperty("catalogue", "http://127.0.0.1:8000")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = activity.findViewById<View>(R.id.buttonNext)
        val end = System.currentTimeMillis() + 10_000
        while (next.visibility != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        // An invisible view hides its whole subtree, so its children are skipped too; the walk is
        // depth-first in child order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
