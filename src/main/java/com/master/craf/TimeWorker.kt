/*
 * Schedules and shows local notifications with WorkManager. The companion's firstRun turns a
 * WorkItem into a one-time request: the delay is the gap until the item's due date, and the input
 * Data carries the message and an optional title. When the request runs, doWork creates the
 * notification channel on Android O and above, then builds a high-priority notification whose tap
 * opens MainActivity with an "update" extra. It posts the notification under a random id and
 * reports success.
 */
package com.master.craf

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Calendar
import java.util.Random
import java.util.concurrent.TimeUnit

class TimeWorker(appContext: Context, workerParams: WorkerParameters)
    : Worker(appContext, workerParams) {
    /**
     * Kept for system services, the notification builder and the activity intent.
     */
    var context: Context = appContext
    @SuppressLint("MissingPermission")
    override fun doWork(): Result {
        Log.e("tr", "doWork")
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels only exist from API 26; the builder below uses this channel id on every
        // version.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            val channelOld = NotificationChannel(
                "channel_id",
                "channelName",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channelOld)
        }
        val builder = NotificationCompat.Builder(context, "channel_id")
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        val data = inputData
        // The title is optional because firstRun only puts it when non-null.
        if (data.hasKeyWithValueOfType("title", String::class.java)) {
            val title = data.getString("title")
            builder.setContentTitle(title)
        }
        builder.setContentText(data.getString("message"))
        builder.setAutoCancel(true)
        // Default sound, vibration and lights.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL)
        val notificationUpdate = Intent(context, MainActivity::class.java).putExtra("update", true)
        builder.setContentIntent(getContentIntent(notificationUpdate))
        builder.setStyle(NotificationCompat.BigTextStyle().bigText(data.getString("message")))
        // A fresh random id keeps earlier notifications from being replaced, unless two ids happen
        // to collide.
        notificationManager.notify(
            Random().nextInt(),
            builder.build()
        )
        return Result.success()
    }
    /**
     * Request code 0 is used for every notification. From API 31 a mutability flag must be given
     * explicitly; below that, FLAG_UPDATE_CURRENT replaces the extras of a matching pending
     * intent.
     */
    private fun getContentIntent(notificationIntent: Intent): PendingIntent {
        return if (SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    companion object{
        fun firstRun(context: Context, item: WorkItem){
            val currentDate = Calendar.getInstance()
            // This gap in milliseconds is used as the initial delay; a due date 90 minutes ahead
            // gives 5,400,000.
            val delay: Long = item.dueDate.timeInMillis - currentDate.timeInMillis
            val dataBuilder = Data.Builder()
            dataBuilder.putString("message", item.message)
            item.title?.let { dataBuilder.putString("title", it) }
            val uploadWorkRequest: WorkRequest =
                OneTimeWorkRequestBuilder<TimeWorker>()
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .addTag("tag")
                    .setInputData(dataBuilder.build())
                    .build()
            WorkManager.getInstance(context).enqueue(uploadWorkRequest)
            Log.e("tr", "firstRun")
        }
    }
}
