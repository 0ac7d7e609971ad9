package com.unity3d.ads.core.domain

/**
 * Resolved token timeout: the value to apply and where it came from.
 */
data class TokenTimeout(val ms: Int, val source: TokenTimeoutSource)
