// Stand-in for Google Mobile Ads' AppOpenAd: every load answers "no fill" (error code 3). Not the real SDK.
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

abstract class AppOpenAd {
    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: AppOpenAdLoadCallback) {
            MobileAds.noFill { loadCallback.onAdFailedToLoad(it) }
        }
    }
}
