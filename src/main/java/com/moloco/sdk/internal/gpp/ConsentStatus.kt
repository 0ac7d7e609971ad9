package com.moloco.sdk.internal.gpp

/** A 2-bit consent field of a GPP section. */
internal enum class ConsentStatus {
    NOT_APPLICABLE,
    NO_CONSENT,
    CONSENT,
}
