package com.moloco.sdk.internal.gpp

/**
 * optOut: the sale opt-out signal, null when there is none. restricted: some opt-out or refused
 * consent applies, null where no rule decides it. reason tells which rule decided.
 */
internal data class GppConsentResult(
    val optOut: Boolean? = null,
    val restricted: Boolean? = null,
    val reason: String,
    val valid: Boolean = true,
)
