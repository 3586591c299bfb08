// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which the registry does not
// serve: initialization calls back, every ad load answers "no fill" (error code 3). Not the real SDK;
// it never requests or shows an ad.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        // Completion is posted for the next main-looper turn, with a status that lists no
        // adapters.
        mainHandler.post { listener.onInitializationComplete(object : InitializationStatus {}) }
    }

    /** Nothing to configure: this stand-in makes no requests. */
    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {}

    /** The failure every load gets from this stand-in, delivered on the main thread like the SDK's. */
    internal fun noFill(callback: (LoadAdError) -> Unit) {
        mainHandler.post { callback(LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")) }
    }
}

class RequestConfiguration private constructor() {
    class Builder {
        fun build(): RequestConfiguration = RequestConfiguration()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "${javaClass.simpleName}(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

/** Stays an empty view (the size has no effect): its loads always fail. */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    var adUnitId: String = ""
    var adListener: AdListener? = null

    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    /** Takes the ad size's room, as the SDK's view does. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize(((adSize?.width ?: 0) * density).toInt(), widthMeasureSpec),
            resolveSize(((adSize?.height ?: 0) * density).toInt(), heightMeasureSpec)
        )
    }

    fun loadAd(adRequest: AdRequest) {
        MobileAds.noFill { adListener?.onAdFailedToLoad(it) }
    }

    /**
     * Empty, so any child view added is never placed, unlike the SDK's AdView, which lays out its
     * ad.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
