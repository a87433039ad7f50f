/*
 * Drives the step screens and DownloadMod under Robolectric. steps pairs each screen with the one
 * its forward and next controls must start. The tests click controls or read views, then check the
 * started intents, the loading overlay, the interstitial log line, the native ad's options and
 * child, and the rate-me dialog's colours and store link.
 */
package com.solrovex.pixelmon

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.androidsx.rateme.RateMeDialog
import com.google.android.gms.ads.NativeExpressAdView
import com.solrovex.pixelmonmod3.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val steps = listOf(
        MainActivity::class.java to ActivityOne::class.java,
        ActivityOne::class.java to ActivityTwo::class.java,
        ActivityTwo::class.java to ActivityThree::class.java,
        ActivityThree::class.java to DownloadMod::class.java
    )

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; Button is a
     * TextView, so buttons are found too. "Rate this app" does not equal "Rate", so the two
     * lookups below reach the header and the button separately.
     */
    private fun View.withText(text: String): TextView? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun Activity.overlay() = findViewById<View>(R.id.loadingLayout).visibility

    @Test
    fun forwardAndNextStartTheNextScreenUnderTheInterstitial() {
        for ((screen, next) in steps) for (control in listOf(R.id.forward, R.id.nextBtn)) {
            // The log carries over between passes within one test, so without this an earlier show
            // would satisfy interstitialShown.
            ShadowLog.clear()
            val activity = open(screen)
            activity.findViewById<View>(control).performClick()
            assertEquals(next.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(interstitialShown())
            assertEquals(View.GONE, activity.overlay())
        }
    }

    @Test
    fun beforeTheInterstitialLoadsTheOverlayShowsAndTheNextScreenStartsAfterThreeSeconds() {
        // Offline before opening, so every interstitial load answered during the opens fails, and
        // each click must leave the overlay showing.
        setOnline(false)
        val activities = steps.map { open(it.first) }
        val start = System.currentTimeMillis()
        activities.forEach {
            it.findViewById<View>(R.id.nextBtn).performClick()
            assertEquals(View.VISIBLE, it.overlay())
        }
        setOnline(true)
        // Back online, one idle must not yet start a screen: the next screen waits on real time
        // and not on a fill alone.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activities[0]).peekNextStartedActivity())
        idleUntil { activities.all { it.overlay() == View.GONE } }
        assertTrue(System.currentTimeMillis() - start >= 3000)
        val started = activities.map { shadowOf(it).nextStartedActivity.component!!.className }
        // Sorted because the screens need not finish in order; four log lines match the four
        // steps.
        assertEquals(steps.map { it.second.name }.sorted(), started.sorted())
        assertEquals(4, ShadowLog.getLogsForTag("Ads").count { it.msg.contains("interstitial") })
    }

    @Test
    fun backFinishesTheScreen() {
        for (screen in listOf(ActivityOne::class.java, ActivityTwo::class.java, ActivityThree::class.java, DownloadMod::class.java)) {
            val activity = open(screen)
            activity.findViewById<View>(R.id.back).performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun nativeAdIsLoadedWithMutedVideo() {
        for (screen in steps.map { it.first } + DownloadMod::class.java) {
            val adView = open(screen).findViewById<NativeExpressAdView>(R.id.adView)
            // The native stub keeps the VideoOptions the app set, and on a fill it replaces its
            // children with a single placeholder, so a count of 1 shows that the load was
            // answered.
            assertTrue(adView.videoOptions!!.startMuted)
            assertEquals(1, adView.childCount)
        }
    }

    @Test
    fun rateMeDialogOpensTheStorePage() {
        for (screen in listOf(ActivityOne::class.java, ActivityTwo::class.java, ActivityThree::class.java)) {
            val activity = open(screen)
            val dialog = (activity.fragmentManager.findFragmentByTag("plain-dialog") as RateMeDialog).dialog
            assertTrue(dialog.isShowing)
            val content = dialog.window!!.decorView
            assertEquals(activity.getColor(R.color.colorPrimary), (content.withText("Rate this app")!!.background as ColorDrawable).color)
            assertEquals(activity.getColor(R.color.dialogButton), (content.withText("Rate")!!.background as ColorDrawable).color)
            content.withText("Rate")!!.performClick()
            val store = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=com.solrovex.pixelmon.mod.mcpe.free", store.dataString)
            assertFalse(dialog.isShowing)
        }
    }
}
