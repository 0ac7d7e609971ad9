package com.moloco.sdk.internal.error.crash

/**
 * Decides which class names belong to the Moloco SDK or to its mediation adapters:
 * - every SDK path: com.moloco.sdk.*
 * - the mediation adapters, which sit just outside the SDK namespace:
 *   - AdMob:      com.google.ads.mediation.moloco*
 *   - ironSource: com.ironsource.adapters.moloco*
 *   - AppLovin:   com.applovin.mediation.adapters.Moloco*
 * - the crash reporting package itself: com.moloco.sdk.internal.error.crash*
 */
internal object SdkCrashFilter {
    /** Class name prefixes owned by the SDK and its mediation adapters. */
    val packagePrefixes = listOf(
        "com.moloco.sdk.",                      // all SDK paths
        "com.google.ads.mediation.moloco",      // AdMob adapter
        "com.ironsource.adapters.moloco",       // ironSource adapter
        "com.applovin.mediation.adapters.Moloco" // AppLovin MAX adapter
    )

    const val frameLimit = 8

    /** Whether the class name starts with one of [packagePrefixes]. */
    fun matchesKnownPrefix(className: String): Boolean {
        // Plain prefix test, so crash package classes also match through com.moloco.sdk. The
        // adapter prefixes have no trailing dot, so any class name that continues them matches
        // too.
        return packagePrefixes.any { className.startsWith(it) }
    }

    /**
     * Whether the class belongs to the crash reporting package itself.
     */
    fun isCrashPackageClass(className: String): Boolean {
        // Also true for classes that match matchesKnownPrefix, since this package sits under
        // com.moloco.sdk.
        return className.startsWith("com.moloco.sdk.internal.error.crash")
    }
}
