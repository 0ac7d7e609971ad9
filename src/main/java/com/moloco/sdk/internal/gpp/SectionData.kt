package com.moloco.sdk.internal.gpp

/**
 * The fields read from one US section of a GPP string; a field the section's layout lacks is null.
 */
internal data class SectionData(
    val sectionId: Int,
    val optOut: OptOutStatus,
    val gpcOptOut: OptOutStatus? = null,
    val secondOptOut: OptOutStatus? = null,
    val consents: List<ConsentStatus>? = null,
    val gpcFlag: Boolean? = null,
)
