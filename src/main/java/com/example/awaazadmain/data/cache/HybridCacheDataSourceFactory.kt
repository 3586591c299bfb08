package com.example.awaazadmain.data.cache

import android.content.Context
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource

/**
 * Reads in order: download cache, then streaming cache, then the network. Only the streaming layer
 * stores new data.
 */
@OptIn(UnstableApi::class)
class HybridCacheDataSourceFactory(
    private val context: Context,
    private val httpDataSourceFactory: DataSource.Factory
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        // 1. Get the caches
        val downloadCache = CacheManager.getDownloadCache(context)
        // Both caches come from CacheManager, so every data source shares the same SimpleCache
        // instances.
        val streamingCache = CacheManager.getStreamingCache(context)

        // 2. Base Factory
        // This is what CacheDataSource will ALWAYS fallback to for data it doesn't have
        val baseFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        // 3. Streaming Logic (Rolling Cache Layer)
        // Everything we read from the network/base will be written to this SimpleCache.
        // FLAG_IGNORE_CACHE_ON_ERROR falls back to the upstream source if the cache fails.
        val streamingFactory = CacheDataSource.Factory()
            .setCache(streamingCache)
            .setUpstreamDataSourceFactory(baseFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        // 4. Download Logic (Permanent Layer)
        // We want to check download cache first.
        // If miss -> check streaming cache.
        // If miss -> use streaming factory (which checks network & saves to streaming cache)
        
        // IMPORTANT: The download layer itself should NOT write to the cache. 
        // We only want to READ from it.
        return CacheDataSource.Factory()
            .setCache(downloadCache)
            .setUpstreamDataSourceFactory(streamingFactory)
            // Read-only for the download cache:
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
            .createDataSource()
    }
}
