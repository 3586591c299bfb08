// Stand-in for Google Mobile Ads' AdLoader (native ads): every load answers "no fill" (error code 3)
// through the AdListener. Not the real SDK.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val adListener: AdListener?) {

    fun loadAd(adRequest: AdRequest) {
        MobileAds.noFill { adListener?.onAdFailedToLoad(it) }
    }

    /**
     * Ignores context and ad unit id, unlike the SDK.
     */
    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        /** Kept for the SDK's shape; no native ad is ever delivered here. */
        fun forNativeAd(onNativeAdLoadedListener: NativeAd.OnNativeAdLoadedListener): Builder = this

        fun withAdListener(listener: AdListener): Builder = apply { adListener = listener }

        fun build(): AdLoader = AdLoader(adListener)
    }
}
