package co.ab180.airbridge.core.thirdparty.google.identifier

/**
 * Values read from Play services' advertising ID service in one request.
 */
internal data class AdvertisingInfo(
    val id: String,
    val limitAdTrackingEnabled: Boolean
)
