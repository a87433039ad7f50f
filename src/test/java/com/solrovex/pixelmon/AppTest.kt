/*
 * Runs the splash screen under Robolectric and holds the helpers that the other test classes here
 * share. open sets up a screen and idles the main looper, so the answers the ad stubs post arrive
 * before the test looks. setOnline switches the network state those answers read, idleUntil waits
 * in real time, and interstitialShown reads the log line the interstitial stub writes.
 */
package com.solrovex.pixelmon

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo.State
import android.os.Looper
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.solrovex.pixelmonmod3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Runs the main looper until [done], for the app's java.util.Timer waits, which run in real time. */
fun idleUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    // idle runs only what the main looper has due now, so the loop sleeps 20 ms between idles to
    // let real time pass; on timeout the final assert fails with "timed out".
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("timed out", done())
}

/** Opens [screen] as the system does and answers the ad loads it started. */
fun <T : Activity> open(screen: Class<T>): T {
    val activity = Robolectric.buildActivity(screen).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

fun setOnline(online: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // The shadow edits the current NetworkInfo in place, and the stubs read isConnected only when
    // a posted answer runs, so the state at the next idle decides between fill and failure.
    shadowOf(connectivity.activeNetworkInfo).setConnectionStatus(if (online) State.CONNECTED else State.DISCONNECTED)
}

/**
 * Only the interstitial stub's show writes a message with this word, and only while an ad is
 * loaded; the rewarded stub's message does not match.
 */
fun interstitialShown() = ShadowLog.getLogsForTag("Ads").any { it.msg.contains("interstitial") }

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun applicationIsAppMetricaKey() {
        assertTrue(RuntimeEnvironment.getApplication() is AppMetricaKey)
    }

    @Test
    fun splashGoesOnToMainActivityOnceTheInterstitialFills() {
        val splash = open(SplashActivity::class.java)
        val bar = splash.findViewById<CircularProgressBar>(R.id.cp)
        assertEquals(20F, bar.progressBarWidth)
        assertEquals(10F, bar.backgroundProgressBarWidth)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertTrue(interstitialShown())
    }

    @Test
    fun splashWaitsAfterAFailedLoadThenGoesOnToMainActivity() {
        setOnline(false)
        val start = System.currentTimeMillis()
        val splash = open(SplashActivity::class.java)
        // peek leaves the intent queued, so the poll below can see it and nextStartedActivity can
        // still take it afterwards.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertTrue(System.currentTimeMillis() - start >= 14_842)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertFalse(interstitialShown())
    }
}
