package com.unity3d.ads.core.domain

import messages.InitializationRequestPayload
import java.util.concurrent.atomic.AtomicReference

/**
 * Builds the initialization request payload on demand
 * and provides access to the latest built payload.
 */
class CommonSharedInitializationRequestPayload(
    private val getInitializationRequestPayload: GetInitializationRequestPayload
) : SharedInitializationRequestPayload {
    /**
     * Held in an AtomicReference so latest() can be read from any thread without locking.
     */
    private val latestPayload = AtomicReference<InitializationRequestPayload?>(null)

    override suspend fun build(): InitializationRequestPayload? {
        val result = getInitializationRequestPayload.invoke()
        // Stored even when null, so a build that yields nothing clears the previous payload.
        latestPayload.set(result)
        return result
    }

    override fun latest(): InitializationRequestPayload? {
        return latestPayload.get()
    }
}
