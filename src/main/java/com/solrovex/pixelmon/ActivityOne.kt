/*
 * A screen that shows a rating dialog on first creation, loads a full-screen interstitial and a
 * native banner ad, and moves on to ActivityTwo from either the forward arrow or the next button.
 * onCreate wires the click listeners and then calls initAds, which sets up mInterstitialAd before
 * any click can reach showNextScreen. showNextScreen shows a loading overlay, starts the next
 * activity and shows the interstitial if it is ready. If it is not ready, it requests a new ad and
 * moves on after 3000 ms, keeping the Timer so onDestroy can cancel the pending move.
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

class ActivityOne : AppCompatActivity() {
    /**
     * Created in initAds. showNextScreen checks isLoaded and calls show, including from inside the
     * timer callback.
     */
    lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdView: NativeExpressAdView
    /**
     * Comes from mAdView. The ad listener only asks it whether the loaded ad has video, and logs
     * the answer.
     */
    private lateinit var mVideoController: VideoController
    /**
     * Stays null until the first fallback in showNextScreen, then holds the latest Timer so
     * onDestroy can cancel it.
     */
    private var timer: Timer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one)

        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) RateMeDialog.Builder(packageName, "")
            .setHeaderBackgroundColor(resources.getColor(R.color.colorPrimary))
            .setBodyBackgroundColor(resources.getColor(R.color.dialogBody))
            .enableFeedbackByEmail("")
            .setRateButtonBackgroundColor(resources.getColor(R.color.dialogButton))
            .build()
            .show(fragmentManager, "plain-dialog")

        // The back arrow behaves like the system back button.
        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        // The forward arrow and the next button both lead to showNextScreen.
        findViewById<ImageView>(R.id.forward).setOnClickListener {
            showNextScreen()
        }

        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            showNextScreen()
        }

        // Must run inside onCreate, because showNextScreen reads mInterstitialAd, which is not set
        // until here.
        this.initAds()
    }

    /**
     * Starts the SDK, begins loading the interstitial early so it may be ready by the first click,
     * then sets up and loads the banner.
     */
    private fun initAds() {
        MobileAds.initialize(this)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mAdView = findViewById(R.id.adView)
        // The muted-start option is set before the banner's loadAd call at the end of this method.
        mAdView.videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        mVideoController = mAdView.videoController
        // This callback only logs the end of playback.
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
        val intent = Intent(this, ActivityTwo::class.java)
        // In both branches the next activity is started before show is called.
        if (mInterstitialAd.isLoaded) {
            startActivity(intent)
            mInterstitialAd.show()
            findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
            // Give the interstitial a few seconds to load, then move on either way
            timer = Timer()
            // TimerTask runs on a background thread, so the navigation and view changes go through
            // runOnUiThread. For example, a click at 0 ms with no ad ready navigates at about 3000
            // ms, and the ad appears only if the new request has loaded by then.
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
            // The new request is made right after scheduling, so it has the full 3000 ms to
            // finish.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onDestroy() {
        // Cancelling stops a pending task from starting ActivityTwo after this screen has been
        // destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
