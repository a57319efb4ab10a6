/*
 * Base for the Robolectric tests. Before each test it points RestApi at a local HTTP server that
 * serves the stubs/catalogue directory, and it clears the per-test overrides. After each test it
 * undoes the process-wide state a test leaves behind. until drives the main looper while replies
 * arrive on other threads. mods and apps read the same JSON files the server serves, so expected
 * values match the replies.
 */
package com.master.craf

import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.google.gson.Gson
import com.master.craf.rest.App
import com.master.craf.rest.GetApp
import com.master.craf.rest.GetMods
import com.master.craf.rest.Mod
import com.master.craf.rest.RestApi
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.time.Duration
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs each test with the real ApplicationApp against the stubs/ catalogue, served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun catalogue() {
        RestApi.BASE_URL = Catalogue.url
        Catalogue.overrides.clear()
    }

    @After
    fun reset() {
        ApplicationApp.add = false
        ApplicationApp.listApp.clear()
        // ApplicationApp.onCreate initialises WorkManager once per application.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // Clearing both static WorkManager instances by reflection lets the next test's
            // application initialise WorkManager afresh.
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the main looper until the condition holds, while replies arrive on other threads. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling for 20 ms also runs main-looper tasks that come due in that window, and the
            // sleep gives the other threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun mods(): List<Mod> = Gson().fromJson(File(Catalogue.root, "api/com.master.craf/mods").readText(), GetMods::class.java).data

    fun apps(): List<App> = Gson().fromJson(File(Catalogue.root, "api/applications").readText(), GetApp::class.java).data

    /** Serves stubs/catalogue; a test may answer a path with other text, or with 404 for null. */
    object Catalogue {
        val root = File("stubs/catalogue")
        val overrides = HashMap<String, String?>()
        val url: String by lazy {
            // Port 0 lets the system pick a free port; the lazy url starts the server once, on
            // first use, and later tests reuse it.
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/") { exchange ->
                val path = exchange.requestURI.path
                val file = File(root, path)
                // A path present among the overrides with a null value answers 404 even when the
                // file exists; otherwise the file under root is served as it is.
                val body = if (path in overrides) overrides[path]?.toByteArray() else if (file.isFile) file.readBytes() else null
                exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            server.start()
            "http://127.0.0.1:${server.address.port}"
        }
    }
}
