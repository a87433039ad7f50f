/*
 * Shows a splash screen with a 15 s circular progress animation while one interstitial loads, then
 * hands off to MainActivity. With usingAds set, loadInter's listener decides when this happens. On
 * success, MainActivity starts at once and the ad is shown over it. On failure, a Timer moves on
 * later and shows the ad only if it has loaded by then. onDestroy cancels that timer and swaps in
 * an empty listener.
 */
package com.solrovex.pixelmon

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.solrovex.pixelmonmod3.R
import java.util.Timer
import java.util.TimerTask

/**
 * Shared flag, also read by MainActivity to decide whether to set up its ads.
 */
const val usingAds: Boolean = true

class SplashActivity : AppCompatActivity() {

    private lateinit var circularProgressBar: CircularProgressBar
    private lateinit var mInterstitialSplash: InterstitialAd
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        circularProgressBar = findViewById(R.id.cp)
        circularProgressBar.setProgressBarWidth(20F)
        circularProgressBar.setBackgroundProgressBarWidth(10F)
        // Animates from its start to 100 over 15000 ms; the failure delay below is set just under
        // this length.
        circularProgressBar.setProgressWithAnimation(100F, 15000)

        if (usingAds) loadInter()
        else startMainActivity()
    }

    /**
     * finish() drops the splash from the back stack, so Back from MainActivity does not return
     * here.
     */
    internal fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun loadInter() {
        mInterstitialSplash = InterstitialAd(this)
        mInterstitialSplash.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialSplash.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // isLoaded is read before moving on, and the ad is shown only after MainActivity
                // has been started.
                val wasLoaded = mInterstitialSplash.isLoaded
                startMainActivity()
                if (wasLoaded) {
                    mInterstitialSplash.show()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                val showInterTimerTask: TimerTask = object : TimerTask() {
                    override fun run() {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                val wasLoaded = mInterstitialSplash.isLoaded
                                startMainActivity()
                                if (wasLoaded) {
                                    mInterstitialSplash.show()
                                }
                            }
                        })
                    }
                }
                timer = Timer()
                // 15000 - 158 = 14842 ms, counted from when the failure arrives: a failure at 2 s
                // moves on at about 16.8 s.
                timer?.schedule(showInterTimerTask, 15000 - 158)
            }
        }

        // Either callback of this single load leads on to MainActivity unless the user has left.
        mInterstitialSplash.loadAd(AdRequest.Builder().build())
    }

    override fun onDestroy() {
        timer?.cancel()
        // A load that answers after the user has left leads nowhere.
        if (usingAds) mInterstitialSplash.adListener = AdListener()
        super.onDestroy()
    }
}
