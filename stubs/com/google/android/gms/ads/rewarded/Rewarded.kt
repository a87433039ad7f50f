/*
 * Stand-in for the Google Mobile Ads rewarded classes (19.x API) that the app calls: a load fills
 * as the interstitial stand-in does, and show plays a stand-in ad that is watched to the end.
 * Not the real SDK.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.answerLater

class RewardItem

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    open fun onRewardedAdClosed() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdFailedToShow(errorCode: Int) {}
}

class RewardedAd(private val context: Context, private val adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) = answerLater(context, {
        isLoaded = true
        callback.onRewardedAdLoaded()
    }, callback::onRewardedAdFailedToLoad)

    fun show(activity: Activity, callback: RewardedAdCallback) {
        isLoaded = false
        Log.i("Ads", "Stand-in rewarded ad $adUnitId watched to the end")
        callback.onRewardedAdOpened()
        callback.onUserEarnedReward(RewardItem())
        callback.onRewardedAdClosed()
    }
}
