package com.example.awaazadmain.ads

/** AdMob unit ids (Google's public test units). */
object AdConstants {
    /**
     * Each manager loads only the id of its own ad format.
     */
    const val BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
    const val INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
    const val APP_OPEN_ID = "ca-app-pub-3940256099942544/9257395921"
    const val NATIVE_ID = "ca-app-pub-3940256099942544/2247696110"
}
