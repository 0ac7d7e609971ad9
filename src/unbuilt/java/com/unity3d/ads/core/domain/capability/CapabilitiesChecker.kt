package com.unity3d.ads.core.domain.capability

import messages.CapabilitiesProto.Capabilities.Capability as ProtoCapability

/**
 * Reports the [ProtoCapability] entries the host process provides.
 */
interface CapabilitiesChecker {
    /**
     * Called once per gather. Entries keep their order and aren't deduplicated.
     */
    operator fun invoke(): List<ProtoCapability>
}
