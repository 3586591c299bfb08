// Stand-in for Google Mobile Ads' initialization callback types. Not the real SDK.
package com.google.android.gms.ads.initialization

/**
 * Empty here; the SDK's InitializationStatus gives getAdapterStatusMap().
 */
interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
