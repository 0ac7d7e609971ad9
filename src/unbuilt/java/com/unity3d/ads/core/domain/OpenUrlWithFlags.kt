package com.unity3d.ads.core.domain

import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject

interface OpenUrlWithFlags {
    suspend operator fun invoke(
        adObject: AdObject,
        url: String,
        flags: List<LaunchFlag>,
    ): Any
}

// URI permission grant bits, always stripped from the combined mask.
private val GRANT_FLAGS = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION

/**
 * Combines the flags into one mask without the grant bits.
 * Returns null if any flag needs a newer SDK than [sdkInt] or nothing is left after masking.
 */
fun List<LaunchFlag>.maskFor(sdkInt: Int): Int? {
    // An empty list gives 0, not null, so an empty list is never rejected.
    if (isEmpty()) return 0
    if (any { it.minSdk > sdkInt }) return null
    val combined = fold(0) { acc, flag -> acc or flag.value }
    val mask = GRANT_FLAGS.inv() and combined
    // A list holding only grant bits masks to 0 and returns null.
    return mask.takeIf { it != 0 }
}
