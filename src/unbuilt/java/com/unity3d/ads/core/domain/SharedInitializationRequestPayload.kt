package com.unity3d.ads.core.domain

import messages.InitializationRequestPayload

/**
 * Builds the initialization request payload on demand
 * and provides access to the latest built payload.
 */
interface SharedInitializationRequestPayload {
    /**
     * Builds the initialization request payload.
     *
     * Will also set the [latest] to the result of the invocation.
     *
     * @return the built initialization request payload; the [SharedInitializationRequestPayload] will not have a [latest] until this method is invoked.
     */
    suspend fun build(): InitializationRequestPayload?

    /**
     * Returns the latest initialization request payload or null if the payload has not been built.
     *
     * Will be set by [build].
     *
     * @return the latest initialization request payload or null if the payload has not been built.
     */
    fun latest(): InitializationRequestPayload?
}
