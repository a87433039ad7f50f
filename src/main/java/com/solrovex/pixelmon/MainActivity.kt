/*
 * Sends the user on from the main screen to ActivityOne, showing an interstitial ad over it when
 * one is ready. onCreate wires two views to showNextScreen. When usingAds is set, initAds loads
 * the interstitial and a muted native express ad whose video and load events are only logged.
 * showNextScreen reads mInterstitialAd, so initAds must have run before any tap. If the ad isn't
 * ready, showNextScreen shows a loading overlay, waits on a 3000 ms Timer and requests a new load
 * meanwhile; onDestroy cancels that timer.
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

class MainActivity : AppCompatActivity() {

    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mAdView: NativeExpressAdView

    /**
     * Taken from mAdView so that onAdLoaded can ask whether the delivered ad carries video.
     */
    private lateinit var mVideoController: VideoController
    /**
     * Set on each tap that finds no loaded interstitial, so onDestroy can cancel the pending
     * fallback.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The forward image and the next button both run the same showNextScreen path.
        findViewById<ImageView>(R.id.forward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showNextScreen()
            }
        })
        findViewById<Button>(R.id.nextBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showNextScreen()
            }
        })

        if (usingAds) initAds()
    }

    private fun initAds() {
        MobileAds.initialize(this)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        mAdView = findViewById(R.id.adView)
        // Set before the loadAd call below so that the requested ad starts muted.
        mAdView.videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        mVideoController = mAdView.videoController
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")

                super.onVideoEnd()
            }
        }

        mAdView.adListener = object: AdListener() {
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
        val loadingLayout = findViewById<FrameLayout>(R.id.loadingLayout)
        loadingLayout.visibility = View.VISIBLE

        // ActivityOne is started first and show() then puts the ad over it, so the overlay can be
        // hidden at once.
        if (mInterstitialAd.isLoaded) {
            startActivity(Intent(this@MainActivity, ActivityOne::class.java))
            mInterstitialAd.show()
            loadingLayout.visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")

            // Give the interstitial a few seconds to load, then move on either way
            val showInterTimerTask: TimerTask = object : TimerTask() {
                // TimerTask runs on the Timer's background thread, so starting the activity and
                // touching views is posted to the UI thread.
                override fun run() {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            startActivity(Intent(this@MainActivity, ActivityOne::class.java))
                            // Checked again because the load requested below may have finished
                            // within the 3000 ms; if not, ActivityOne opens without an ad.
                            if (mInterstitialAd.isLoaded) mInterstitialAd.show()
                            loadingLayout.visibility = View.GONE
                        }
                    })
                }
            }
            // The wait is fixed: if the ad loads after 1 s, the user still waits the full 3000 ms
            // before moving on.
            timer = Timer()
            timer?.schedule(showInterTimerTask, 3000)
            // The result of this load is only looked at when the timer fires, not through a
            // listener.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }

    override fun onDestroy() {
        // Stops a pending fallback from starting ActivityOne after this screen is gone.
        timer?.cancel()
        super.onDestroy()
    }
}
