/*
 * Works the same way as the earlier screen but leads to DownloadMod. A rating dialog appears on
 * first creation, an interstitial and a native banner start loading in initAds, and both forward
 * controls call showNextScreen. That method shows a loading overlay, then either starts
 * DownloadMod and shows the ready interstitial, or asks for a new ad and waits 3000 ms on a Timer
 * before moving on. onDestroy cancels that Timer.
 */
package com.solrovex.pixelmon

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.androidsx.rateme.RateMeDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.solrovex.pixelmonmod3.R
import java.util.Timer
import java.util.TimerTask

class ActivityThree : AppCompatActivity() {

    /**
     * Set in initAds. Its isLoaded flag decides which branch showNextScreen takes.
     */
    lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdView: NativeExpressAdView
    /**
     * Used only in the ad listener, to log whether the banner ad has video content.
     */
    private lateinit var mVideoController: VideoController
    /**
     * Null until showNextScreen has to wait. Kept so onDestroy can cancel the delayed move.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_three)

        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) RateMeDialog.Builder(packageName, "")
            .setHeaderBackgroundColor(resources.getColor(R.color.colorPrimary))
            .setBodyBackgroundColor(resources.getColor(R.color.dialogBody))
            .enableFeedbackByEmail("")
            .setRateButtonBackgroundColor(resources.getColor(R.color.dialogButton))
            .build()
            .show(fragmentManager, "plain-dialog")

        // The back arrow simply calls the system back behaviour.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // Both forward controls share one path, so the ad and delay rules are the same for each.
        findViewById<ImageView>(R.id.forward).setOnClickListener {
            showNextScreen()
        }

        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            showNextScreen()
        }

        // Sets up mInterstitialAd, which the click handlers depend on.
        this.initAds()
    }

    /**
     * The interstitial is requested first, then the banner gets its muted-video options before its
     * own request at the end.
     */
    private fun initAds() {
        MobileAds.initialize(this)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mAdView = findViewById(R.id.adView)
        mAdView.videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        mVideoController = mAdView.videoController
        // Only logs when a video finishes.
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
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
    }

    private fun showNextScreen() {
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        val intent = Intent(this, DownloadMod::class.java)

        // If the ad is ready, navigation and the ad happen at once and the overlay is hidden.
        if (mInterstitialAd.isLoaded) {
            startActivity(intent)
            mInterstitialAd.show()
            findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE

        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
            // Give the interstitial a few seconds to load, then move on either way
            timer = Timer()
            // After 3000 ms the task moves to the UI thread, starts DownloadMod, shows the ad only
            // if it has loaded by then, and hides the overlay.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        startActivity(intent)
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
                    }
                }
            }, 3000)
            // The new request runs while the timer counts down. If it fails, navigation still
            // happens when the timer fires.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onDestroy() {
        // Cancelling keeps a waiting task from opening DownloadMod after this activity has been
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
