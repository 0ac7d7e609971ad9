/*
 * Reports which optional libraries are on the classpath by testing one class name per capability
 * against a pluggable presence check. invoke walks PROBES in order and keeps each capability whose
 * class the predicate accepts, so a test can pass a fake predicate in place of real class loading.
 */
package com.unity3d.ads.core.domain.capability

import messages.CapabilitiesProto.Capabilities.Capability as ProtoCapability

/**
 * [CapabilitiesChecker] that reports third-party SDK presence by
 * probing for a known class of each SDK.
 *
 * [isClassPresent] decides whether a class is available and defaults
 * to [isClassResolvable].
 */
class ClassPresenceCapabilitiesChecker(
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {

    /**
     * The result follows PROBES order. For example, if only okhttp3.OkHttpClient resolves, the
     * list is just CAPABILITY_OKHTTP3, and if nothing resolves it is empty. The predicate runs
     * once per probe on every call, with no caching at this level.
     */
    override fun invoke(): List<ProtoCapability> =
        PROBES.mapNotNull { (capability, className) ->
            capability.takeIf { isClassPresent(className) }
        }

    companion object {
        /**
         * Each pair links a capability to the class whose presence implies it.
         */
        val PROBES: List<Pair<ProtoCapability, String>> = listOf(
            ProtoCapability.CAPABILITY_CRONET to "org.chromium.net.CronetEngine",
            ProtoCapability.CAPABILITY_CRONET_FALLBACK_PROVIDER to "org.chromium.net.impl.JavaCronetProvider",
            ProtoCapability.CAPABILITY_OKHTTP3 to "okhttp3.OkHttpClient",
            ProtoCapability.CAPABILITY_PLAY_SERVICES_BASE to "com.google.android.gms.common.GoogleApiAvailability",
            ProtoCapability.CAPABILITY_OMID to "com.iab.omid.library.unity3d.Omid",
            ProtoCapability.CAPABILITY_INSTALL_REFERRER to "com.android.installreferrer.api.InstallReferrerClient",
            ProtoCapability.CAPABILITY_APP_SET_ID to "com.google.android.gms.appset.AppSet",
            ProtoCapability.CAPABILITY_FIREBASE_INSTALLATIONS to "com.google.firebase.installations.FirebaseInstallations",
            ProtoCapability.CAPABILITY_BILLING_CLIENT to "com.android.billingclient.api.BillingClient",
            ProtoCapability.CAPABILITY_AD_QUALITY to "com.ironsource.adqualitysdk.sdk.IronSourceAdQuality",
        )
    }
}
