// Stand-in for Google Mobile Ads' NativeAd and NativeAdView. The stand-in AdLoader never delivers a
// NativeAd; NativeAdView is a plain FrameLayout. Not the real SDK.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

abstract class NativeAd {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null

    /**
     * Empty here; the SDK binds the ad to its asset views.
     */
    fun setNativeAd(nativeAd: NativeAd) {}
}
