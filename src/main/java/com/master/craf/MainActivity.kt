/*
 * Starts the app on the splash screen and, on a first creation only, schedules a reminder one day
 * ahead through TimeWorker; showFragment swaps whichever screen fills the container.
 */
package com.master.craf

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.util.Calendar

/**
 * The launcher: hosts the splash and the mod list, and schedules the reminder on a fresh start.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            showFragment(SplashFragment())
            val dueDate = Calendar.getInstance()
            // Adding 24 hours rolls the date over as needed, so 10:00 today becomes 10:00
            // tomorrow.
            dueDate.add(Calendar.HOUR_OF_DAY, 24)
            TimeWorker.firstRun(this, WorkItem(getString(R.string.app_name), getString(R.string.reminder_message), dueDate))
        }
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()
    }
}
