/*
 * Merges the capabilities from every injected checker, in list order, into one Capabilities
 * message and serves it through invoke.
 */
package com.unity3d.ads.core.domain.capability

import messages.CapabilitiesDslKt
import messages.CapabilitiesProto

class AndroidGatherQuickCapabilities(private val checkers: List<CapabilitiesChecker>) : GatherQuickCapabilities {

    /**
     * Lazy, so the checkers run once, on the first invoke, and later calls get the cached message
     * without probing again.
     */
    private val capabilities: CapabilitiesProto.Capabilities by lazy {
        CapabilitiesDslKt.capabilities {
            val existing = this.capabilitiesList

            val collected = mutableListOf<CapabilitiesProto.Capabilities.Capability>()
            checkers.forEach { checker ->
                collected.addAll(checker())
            }

            this.addAllCapabilities(existing, collected.toList())
        }
    }

    override operator fun invoke(): CapabilitiesProto.Capabilities = capabilities
}
