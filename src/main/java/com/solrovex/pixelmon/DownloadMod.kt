/*
 * Copies the app's bundled asset files into the public Downloads folder after the user watches a
 * rewarded ad. initAds loads both a native express ad and the rewarded ad. The download button
 * shows the rewarded ad, and its callback reaches save either after a reward was earned and the ad
 * closed, or right away if the ad cannot be shown. save needs write access to external storage;
 * without it, it asks for the permission, and onRequestPermissionsResult calls save again on a
 * grant. Each copied file posts a notification through showNotification.
 */
package com.solrovex.pixelmon

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.solrovex.pixelmonmod3.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadMod : AppCompatActivity() {
    private lateinit var mAdView: NativeExpressAdView
    lateinit var mRewardedAd: RewardedAd

    private lateinit var mVideoController: VideoController
    /**
     * Set by onUserEarnedReward and read in onRewardedAdClosed. Nothing here resets it, so it
     * stays true for the rest of this activity instance.
     */
    var rewarded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_mod)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.downloadBtn).setOnClickListener {
            // When the ad is not yet loaded the click only logs, and no copy takes place.
            if (mRewardedAd.isLoaded) {
                val adCallback = object : RewardedAdCallback() {
                    override fun onRewardedAdOpened() {
                        // Ad opened.
                    }

                    override fun onRewardedAdClosed() {
                        // Closing the ad without the reward having been earned skips the copy.
                        if (rewarded) {
                            save()
                        }
                    }

                    override fun onUserEarnedReward(reward: RewardItem) {
                        // User earned reward.
                        rewarded = true
                    }

                    override fun onRewardedAdFailedToShow(errorCode: Int) {
                        // A failure to show leads straight to the copy, with no reward required.
                        save()
                        // Ad failed to display.
                    }
                }
                mRewardedAd.show(this@DownloadMod, adCallback)
            } else {
                Log.d("TAG", "The rewarded ad wasn't loaded yet.")
            }
        }

        initAds()
    }

    private fun initAds() {
        mAdView = findViewById(R.id.adView)
        mAdView.videoOptions =
            VideoOptions.Builder()
                .setStartMuted(true)
                .build()
        mVideoController = mAdView.videoController
        mVideoController.videoLifecycleCallbacks =
            object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    Log.d("MYLOG", "Video playback is finished.")
                    super.onVideoEnd()
                }
            }
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {

                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        }
        mAdView.loadAd(AdRequest.Builder().build())

        mRewardedAd = RewardedAd(this, getString(R.string.ad_id_rewarded))
        val adLoadCallback = object: RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                // Ad failed to load.
            }
        }
        mRewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)
    }

    @SuppressLint("SdCardPath")
    fun save() {
        // The when takes the first matching branch. With permission granted, the files are copied;
        // otherwise, on API 23 and up, a request is made. Below API 23 without permission, no
        // branch matches and nothing happens.
        when {
            // Check Permission
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            -> {
                // Starts as an empty array, so if listing throws below it stays empty and the copy
                // loop is skipped.
                var fileList: Array<String>? = emptyArray()
                // Get asset file list.
                val assetManager = assets
                try {
                    fileList = assetManager.list("")
                    if (fileList != null) {
                        val files: MutableList<String> = mutableListOf()
                        for (file in fileList) {
                            val fs = file.split(".")
                            // A name with at least one dot splits into more than one part. For
                            // example, "mod.zip" gives [mod, zip] and is kept, while "images"
                            // gives one part and is dropped.
                            if (fs.size > 1) {
                                files.add(file)
                            }
                        }
                        fileList = files.toTypedArray()
                    }
                } catch (e: IOException) {
                    Log.e("tag", "Failed to get asset file list.", e)
                }
                // Copy file.
                if (fileList != null && fileList.isNotEmpty()) {
                    for (file in fileList) {
                        try {
                            // use closes both streams even when copyTo throws. The target keeps
                            // the asset's own name inside the Downloads folder under the external
                            // storage root, and FileOutputStream overwrites any existing file of
                            // that name.
                            assetManager.open(file).use { inputStream ->
                                FileOutputStream(File(Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DOWNLOADS, file)).use { outputStream ->
                                    inputStream.copyTo(outputStream)
                                }
                            }

                            // Runs once per successfully copied file. A file whose copy throws is
                            // logged, and the loop moves on to the next.
                            showNotification()
                        } catch (e: IOException) {
                            Log.e("tag", "Failed to copy asset file: $file", e)
                        }

                    }
                }
            }
            // Permission Request
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                // The answer comes back in onRequestPermissionsResult under
                // WRITE_EXTERNAL_STORAGE_REQUEST_CODE.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE
                )
            }
        }
    }

    private fun showNotification() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26. Calling this again with the same ID does
        // not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_ID,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_body)).build()
        // The fixed NOTIFY_ID makes each new notification replace the previous one, so copying
        // several files leaves a single notification.
        notificationManager.notify(NOTIFY_ID, notification)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            //Permission Granted
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                // A grant re-enters save, which now takes the copy branch; the return skips the
                // denial toast.
                save()
                return
            }
        }
        //Permission Denied
        Toast.makeText(this, R.string.permission_error, Toast.LENGTH_LONG).show()
    }

    companion object {
        private const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE: Int = 1
        private const val CHANNEL_ID = "notifications"
        private const val NOTIFY_ID = 1001
    }
}
