/*
 * Holds one ad with its slot signal, config, format and chosen movie player type. It builds an
 * AdCache at construction from the cache file mapping and the user prefs, and it does not keep the
 * user prefs as a property.
 */
package com.elvovia.ad.internal.context

import com.elvovia.ad.internal.ad.Ad
import com.elvovia.ad.internal.ad.format_config.AdConfig
import com.elvovia.ad.internal.beacon.MoviePlayerType
import com.elvovia.ad.internal.cache.AdCache
import com.elvovia.ad.internal.cache.LocalCacheFileMapping
import com.elvovia.ad.internal.UserPrefs

/**
 * SDK 内の広告 1 つに対応する情報。
 */
internal class AdContext(
    val ad: Ad,
    val key: String?,
    val slotSignal: SlotSignalContext,
    val adConfig: AdConfig,
    val adFormat: AdFormat,
    val localCacheFileMapping: LocalCacheFileMapping,
    userPrefs: UserPrefs,
    val selectedMoviePlayerType: MoviePlayerType
) {
    val cache : AdCache = AdCache(localCacheFileMapping, userPrefs)
    /**
     * Stays 0 until something assigns it.
     */
    var lastAccessTime = 0L
}
