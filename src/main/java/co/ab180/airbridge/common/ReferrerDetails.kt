package co.ab180.airbridge.common

/**
 * An install referrer as a store reports it; timestamps are in seconds since the epoch.
 */
data class ReferrerDetails(
    val installReferrer: String,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
)
