/*
 * Checks the two class-name predicates of SdkCrashFilter. matchesKnownPrefix accepts the SDK's
 * classes and the mediation adapter classes, but not a bare package name or a look-alike prefix.
 * isCrashPackageClass accepts only classes under the crash package and its subpackages.
 */
package com.moloco.sdk.internal.error.crash

import org.junit.Assert.assertEquals
import org.junit.Test

class SdkCrashFilterTest {
    @Test
    fun matchesSdkAndAdapterClassesOnly() {
        val owned = listOf(
            "com.moloco.sdk.publisher.Moloco",
            "com.google.ads.mediation.moloco.MolocoMediationAdapter",
            "com.ironsource.adapters.moloco.MolocoAdapter",
            "com.applovin.mediation.adapters.MolocoMediationAdapter",
        )
        // "com.moloco.sdk" with nothing after it and "com.molocosdk.A" are both expected to fail,
        // so a match needs the package followed by a dot.
        val foreign = listOf("com.moloco.sdk", "com.molocosdk.A", "com.google.ads.mediation.Other", "android.os.Looper")
        assertEquals(owned.map { true } + foreign.map { false }, (owned + foreign).map(SdkCrashFilter::matchesKnownPrefix))
        assertEquals(
            listOf(true, true, false, false),
            listOf(
                "com.moloco.sdk.internal.error.crash.SdkCrashFilter",
                "com.moloco.sdk.internal.error.crash.anr.ThreadDumpParser",
                "com.moloco.sdk.internal.error.Other",
                "com.google.ads.mediation.moloco.A",
            ).map(SdkCrashFilter::isCrashPackageClass),
        )
    }
}
