/*
 * Contract for producing the aggregate Capabilities message via invoke.
 */
package com.unity3d.ads.core.domain.capability

import messages.CapabilitiesProto

interface GatherQuickCapabilities {
    operator fun invoke(): CapabilitiesProto.Capabilities
}
