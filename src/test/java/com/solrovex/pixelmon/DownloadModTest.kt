/*
 * Tests saving the mod from DownloadMod under Robolectric. With the write permission granted and
 * the network up, a click on the download button must copy the bundled asset mod.mcaddon into
 * Downloads and post one notification. Offline, nothing may be written. Without the permission,
 * the click must request it and a later grant must save. A denial, or a grant under another
 * request code, must show the permission error toast.
 */
package com.solrovex.pixelmon

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import com.solrovex.pixelmonmod3.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadModTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * createDownloads makes this folder before each test, so list() gives an empty array rather
     * than null when nothing was saved.
     */
    private val downloads = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
    private val write = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun createDownloads() {
        downloads.mkdirs()
    }

    private fun assertModSaved() {
        // Demands exactly one entry and byte-for-byte equality with the asset, so a stray, renamed
        // or partial file fails.
        assertArrayEquals(arrayOf("mod.mcaddon"), downloads.list())
        assertArrayEquals(app.assets.open("mod.mcaddon").readBytes(), File(downloads, "mod.mcaddon").readBytes())
    }

    @Test
    fun downloadAfterTheRewardedAdSavesTheModAndNotifies() {
        // The permission is granted before open, so the click needs no request. With the default
        // connected network the rewarded stub fills during open's idle, and its show reports the
        // reward at once.
        shadowOf(app).grantPermissions(*write)
        open(DownloadMod::class.java).findViewById<View>(R.id.downloadBtn).performClick()
        assertModSaved()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(app.getString(R.string.notif_title), notification.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun downloadBeforeTheRewardedAdLoadsSavesNothing() {
        shadowOf(app).grantPermissions(*write)
        setOnline(false)
        open(DownloadMod::class.java).findViewById<View>(R.id.downloadBtn).performClick()
        assertArrayEquals(arrayOf<String>(), downloads.list())
    }

    @Test
    fun withoutPermissionSaveAsksForItAndAGrantSaves() {
        val activity = open(DownloadMod::class.java)
        activity.findViewById<View>(R.id.downloadBtn).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(write, request.requestedPermissions)
        assertArrayEquals(arrayOf<String>(), downloads.list())
        shadowOf(app).grantPermissions(*write)
        // Uses the request code the activity sent, and grants in the shadow first so that any
        // permission check the activity repeats also passes.
        activity.onRequestPermissionsResult(request.requestCode, write, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertModSaved()
    }

    @Test
    fun aRefusedOrOtherRequestShowsThePermissionError() {
        val activity = open(DownloadMod::class.java)
        activity.onRequestPermissionsResult(1, write, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(app.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast())
        // Clears the recorded toasts so the next assert cannot pass on the first one.
        ShadowToast.reset()
        activity.onRequestPermissionsResult(2, write, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(app.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast())
        assertArrayEquals(arrayOf<String>(), downloads.list())
    }
}
