/*
 * Runs TimeWorker with a reminder due now and checks the notification it posts: the title and text
 * come from the WorkItem, and tapping it opens MainActivity with the update extra set, which
 * ListTest shows turns on the update badge.
 */
package com.master.craf

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class ReminderTest : AppTest() {

    @Test
    fun workerPostsNotificationThatOpensListWithUpdate() {
        val context = RuntimeEnvironment.getApplication()
        // A due time of now lets the work run within until's 10 s limit.
        TimeWorker.firstRun(context, WorkItem("Reminder", "New mods", Calendar.getInstance()))
        val manager = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        until { manager.allNotifications.isNotEmpty() }
        val notification = manager.allNotifications.single()
        assertEquals("Reminder", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New mods", notification.extras.getString(Notification.EXTRA_TEXT))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("update", false))
    }
}
