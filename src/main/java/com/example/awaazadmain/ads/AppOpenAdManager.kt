/*
 * Loads one app-open ad at a time with the fixed unit id and keeps it in appOpenAd; a failed load
 * only logs and clears the flag, so a later loadAd call tries again.
 */
package com.example.awaazadmain.ads

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/** Loads an app-open ad and keeps it until it is used. */
class AppOpenAdManager(private val context: Context) {
    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false

    fun loadAd() {
        // Repeated calls start nothing while a request runs or an ad is held.
        if (isLoadingAd || appOpenAd != null) return
        isLoadingAd = true
        AppOpenAd.load(context, AdConstants.APP_OPEN_ID, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoadingAd = false
                    Log.d("AppOpenAdManager", "App open ad failed to load: $adError")
                }
            })
    }
}
