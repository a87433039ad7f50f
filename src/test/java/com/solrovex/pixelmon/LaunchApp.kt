package com.solrovex.pixelmon

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a phone's launcher does, with Robolectric as the host: `mvn -q test -Dtest=LaunchApp`.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Launched ${splash.javaClass.simpleName} in ${app.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val screen = start(shadowOf(splash).nextStartedActivity)
        println("Showing ${screen.javaClass.simpleName}")
    }
}
