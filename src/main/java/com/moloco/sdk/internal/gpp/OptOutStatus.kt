package com.moloco.sdk.internal.gpp

/** A 2-bit opt-out field of a GPP section. */
internal enum class OptOutStatus {
    NOT_APPLICABLE,
    OPTED_OUT,
    DID_NOT_OPT_OUT,
}
