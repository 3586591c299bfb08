/*
 * Sets up process-wide services once, when the application starts: Firebase, then Firestore
 * settings, then the download notification channel, a theme manager, and finally AdMob. Firestore
 * settings are applied right after Firebase starts because they only take effect before Firestore
 * is first used. A failure there is logged and does not stop startup. The notification channel ID
 * comes from CacheManager, so download notifications from its helper post to this channel. The
 * first app open ad is loaded only inside the AdMob completion callback, once the SDK and its
 * request configuration are ready.
 */
package com.example.awaazadmain

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

class AwaazApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Initialize Firebase App
        FirebaseApp.initializeApp(this)

        // Enable Firestore offline persistence with an unlimited cache
        try {
            val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .setCacheSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
                .build()
            // Firestore throws IllegalStateException if settings are changed after the instance
            // has been used, and the catch below absorbs it.
            FirebaseFirestore.getInstance().setFirestoreSettings(settings)
            android.util.Log.d("AwaazApplication", "Firestore Offline Persistence Enabled")
        } catch (e: Exception) {
            android.util.Log.e("AwaazApplication", "Firestore Settings setup failed", e)
        }

        // Log initialization for debug
        android.util.Log.d("AwaazApplication", "Application Started and Firebase Initialized")

        // Register Download Notification Channel for Android
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Channels exist only from API 26, as checked above; creating one with an existing ID
            // just updates its name and description.
            val name = "Downloads"
            // Low importance shows download progress without sound.
            val importance = android.app.NotificationManager.IMPORTANCE_LOW
            val channel = android.app.NotificationChannel(com.example.awaazadmain.data.cache.CacheManager.DOWNLOAD_NOTIFICATION_CHANNEL_ID, name, importance).apply {
                description = "Secure downloads synchronization"
            }
            val notificationManager = getSystemService(android.app.NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

        // Initialize Theme Manager
        com.example.awaazadmain.utils.ThemeManager.init(this)

        // AdMob Initialization
        MobileAds.initialize(this) { initializationStatus ->
            android.util.Log.d("AwaazApplication", "AdMob SDK Initialized")
            
            // Apply a default request configuration
            val configuration = com.google.android.gms.ads.RequestConfiguration.Builder()
                .build()
            MobileAds.setRequestConfiguration(configuration)

            // Initialize AppOpenAdManager and load the first ad
            val appOpenAdManager = com.example.awaazadmain.ads.AppOpenAdManager(this)
            appOpenAdManager.loadAd()
        }
    }
}
