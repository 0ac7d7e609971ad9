/*
 * The public advertising ID result, which AirbridgeCore builds from an IdentifierInfoDto.
 */
package co.ab180.airbridge.common

data class AdvertisingIdInfo(
    val id: String,
    val limitAdTrackingEnabled: Boolean,
)
