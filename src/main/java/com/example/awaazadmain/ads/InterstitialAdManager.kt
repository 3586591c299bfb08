/*
 * Keeps at most one loaded interstitial in object-wide state shared by all callers. loadAd starts
 * a request only when none is running and no ad is held. showAd consumes the held ad and, once it
 * is dismissed or fails to show, runs the caller's continuation and loads the next. Without a
 * ready ad, the continuation runs at once and a load starts.
 */
package com.example.awaazadmain.ads

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/** One interstitial, loaded ahead and shown between tab switches. */
object InterstitialAdManager {
    private const val TAG = "InterstitialAdManager"
    private var interstitialAd: InterstitialAd? = null
    private var isLoading = false

    fun loadAd(activity: Activity) {
        if (isLoading || interstitialAd != null) return
        isLoading = true
        InterstitialAd.load(activity.applicationContext, AdConstants.INTERSTITIAL_ID, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isLoading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoading = false
                    Log.d(TAG, "Interstitial failed to load: $adError")
                }
            })
    }

    /** Shows the ad if one is ready; [onDone] runs when it closes, or at once when there is none. */
    fun showAd(activity: Activity, onDone: () -> Unit) {
        val ad = interstitialAd
        if (ad == null) {
            onDone()
            loadAd(activity)
            return
        }
        // Cleared before show(), so the same ad is not shown twice and loadAd can start the next
        // request.
        interstitialAd = null
        // Set before show() so that both ways out of the ad run onDone.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                onDone()
                loadAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                onDone()
                loadAd(activity)
            }
        }
        ad.show(activity)
    }
}
