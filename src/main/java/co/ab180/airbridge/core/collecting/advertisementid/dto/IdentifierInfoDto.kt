/*
 * What the identifier runners return: the advertising ID and whether limit ad tracking is on.
 */
package co.ab180.airbridge.core.collecting.advertisementid.dto

internal data class IdentifierInfoDto(
    val advertisingId: String,
    val isLAT: Boolean,
)
