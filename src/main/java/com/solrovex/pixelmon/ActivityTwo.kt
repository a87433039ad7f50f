/*
 * Shows a screen whose back arrow returns and whose forward arrow and next button both lead to
 * ActivityThree, with a rate-me dialog offered on first creation. initAds loads a native express
 * ad and an interstitial. showNextScreen uses the interstitial's loaded state to choose between
 * moving on at once and waiting three seconds. The wait is driven by the timer field, which
 * onDestroy cancels.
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

class ActivityTwo : AppCompatActivity() {
    private lateinit var mAdView: NativeExpressAdView
    /**
     * Created and first loaded in initAds. showNextScreen depends on it, which works because
     * clicks only arrive after onCreate has called initAds.
     */
    lateinit var mInterstitialAd: InterstitialAd

    private lateinit var mVideoController: VideoController
    /**
     * Set only when the interstitial was not loaded at click time. Each such click replaces the
     * reference with a new Timer, and onDestroy cancels only the one held last.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two)

        // Shown on first creation; a recreated activity gets it back from the fragment manager.
        val dialog = RateMeDialog.Builder(packageName, "")
            .setHeaderBackgroundColor(resources.getColor(R.color.colorPrimary))
            .setBodyBackgroundColor(resources.getColor(R.color.dialogBody))
            .enableFeedbackByEmail("")
            .setRateButtonBackgroundColor(resources.getColor(R.color.dialogButton))
            .build()
        if (savedInstanceState == null) dialog.show(fragmentManager, "plain-dialog")

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.forward).setOnClickListener {
            showNextScreen()
        }
        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            showNextScreen()
        }

        initAds()

    }


    private fun initAds() {
        MobileAds.initialize(this)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mAdView = findViewById(R.id.adView)
        mAdView.videoOptions =
            VideoOptions.Builder()
                .setStartMuted(true)
                .build()
        // Read once here and shared with the ad listener below, which asks it whether the loaded
        // ad carries video.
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
    }

    private fun showNextScreen() {
        // The loading overlay is shown on both paths and hidden again only after ActivityThree has
        // been started.
        this.findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        if (mInterstitialAd.isLoaded) {
            // Order here: ActivityThree is started first, then the interstitial is shown, then the
            // overlay is hidden.
            startActivity(Intent(this, ActivityThree::class.java))
            mInterstitialAd.show()
            this.findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")

            timer = Timer()
            timer?.schedule(
                object : TimerTask() {
                    // A TimerTask runs on the Timer's own background thread, so the activity and
                    // view calls are moved to the UI thread.
                    override fun run() {
                        runOnUiThread {

                            startActivity(Intent(this@ActivityTwo, ActivityThree::class.java))
                            // After 3000 ms the screen changes whether or not an ad arrived. The
                            // ad is shown only if the reload issued below finished within that
                            // window.
                            if (mInterstitialAd.isLoaded) {
                                mInterstitialAd.show()
                            }
                            this@ActivityTwo.findViewById<FrameLayout>(R.id.loadingLayout).visibility =
                                View.GONE
                        }
                    }
                },
                3000
            )

            // Issued right after scheduling, so the new load has the 3000 ms delay to complete
            // before the check inside the task.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onDestroy() {
        // Keeps a pending task from starting ActivityThree after this activity is gone. It does
        // nothing when no delayed path was taken and timer is still null.
        timer?.cancel()
        super.onDestroy()
    }
}
