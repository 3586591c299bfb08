/*
 * Requests one native ad per call through a new AdLoader with the fixed unit id; nothing is kept
 * between calls. On success the ad goes into a freshly inflated layout_native_ad view that
 * replaces whatever the container held, and the optional callback gets true. A failed load logs
 * and reports false.
 */
package com.example.awaazadmain.ads

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.example.awaazadmain.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView

/** Loads a native ad into a container, inflated from layout_native_ad. */
object NativeAdManager {

    /** [onAdLoaded] gets true once the ad is in [container], false when the load fails. */
    fun loadAndPopulate(activity: Activity, container: ViewGroup, onAdLoaded: ((Boolean) -> Unit)? = null) {
        AdLoader.Builder(activity, AdConstants.NATIVE_ID)
            .forNativeAd { nativeAd ->
                if (activity.isDestroyed) return@forNativeAd
                val adView = LayoutInflater.from(activity)
                    .inflate(R.layout.layout_native_ad, container, false) as NativeAdView
                // A view missing from the layout leaves that asset unset instead of throwing.
                adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline)?.apply { text = nativeAd.headline }
                adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)?.apply { text = nativeAd.body }
                adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)?.apply { text = nativeAd.callToAction }
                adView.setNativeAd(nativeAd)
                // Clearing first makes a repeated load replace the earlier ad instead of stacking
                // beside it.
                container.removeAllViews()
                container.addView(adView)
                onAdLoaded?.invoke(true)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("NativeAdManager", "Native ad failed to load: $adError")
                    onAdLoaded?.invoke(false)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
