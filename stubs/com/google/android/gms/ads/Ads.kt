/*
 * Stand-in for the Google Mobile Ads classes (19.x API) that the app calls. No ad server can be
 * reached here, so these fill with a plain placeholder ad whenever the device has a network
 * connection and fail with the network-error code when it has none. Not the real SDK.
 */
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

/** Answers a load later on the main thread: a fill when the device is online, else a failure. */
internal fun answerLater(context: Context, onFill: () -> Unit, onFail: (Int) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetworkInfo?.isConnected == true) onFill() else onFail(AdRequest.ERROR_CODE_NETWORK_ERROR)
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) = answerLater(context, {
        isLoaded = true
        adListener?.onAdLoaded()
    }, { adListener?.onAdFailedToLoad(it) })

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        Log.i("Ads", "Stand-in interstitial $adUnitId shown")
    }
}

class VideoOptions private constructor(val startMuted: Boolean) {
    class Builder {
        private var startMuted = false
        fun setStartMuted(startMuted: Boolean) = apply { this.startMuted = startMuted }
        fun build() = VideoOptions(startMuted)
    }
}

class VideoController {
    var videoLifecycleCallbacks: VideoLifecycleCallbacks? = null

    fun hasVideoContent() = false

    abstract class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }
}

class NativeExpressAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var videoOptions: VideoOptions? = null
    val videoController = VideoController()
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = answerLater(context, {
        removeAllViews()
        addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setPadding(0, 48, 0, 48)
            setBackgroundColor(Color.LTGRAY)
        })
        adListener?.onAdLoaded()
    }, { adListener?.onAdFailedToLoad(it) })
}
