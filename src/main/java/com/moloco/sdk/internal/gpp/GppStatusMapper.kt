/*
 * Turns a GppReading into a GppConsentResult with an opt-out value, a restricted flag and a
 * reason. Readings with no US section in scope fall back to the separate US Privacy string,
 * readings that cannot be used still count as valid with no signal, and a Read combines its
 * sections' opt-outs, GPC opt-outs and GPC flags.
 */
package com.moloco.sdk.internal.gpp

internal object GppStatusMapper {
    fun toConsentResult(reading: GppReading, usPrivacy: String?): GppConsentResult =
        when (reading) {
            GppReading.Absent -> fromUsPrivacy(usPrivacy, "absent")
            GppReading.NoApplicableUs -> fromUsPrivacy(usPrivacy, "no_applicable_us")
            GppReading.SidMissing -> GppConsentResult(valid = true, reason = "sid_missing")
            GppReading.NotReady -> GppConsentResult(valid = true, reason = "not_ready")
            GppReading.Unsupported -> GppConsentResult(valid = true, reason = "unsupported")
            is GppReading.Malformed -> GppConsentResult(valid = true, reason = "malformed")
            is GppReading.Read -> {
                // Sections without a GPC field add null, which matches neither status tested
                // below.
                val optOuts = reading.sections.flatMap { listOf(it.optOut, it.gpcOptOut) }
                val optedOut =
                    optOuts.contains(OptOutStatus.OPTED_OUT) || reading.sections.any { it.gpcFlag == true }
                when {
                    // With unknown or unsupported sections only a positive opt-out is reported:
                    // takeIf turns false into null, so an incomplete reading never claims the user
                    // did not opt out.
                    reading.unknownSectionIds.isNotEmpty() ->
                        GppConsentResult(optedOut.takeIf { it }, valid = true, reason = "unknown_section")

                    reading.unsupportedUsSectionIds.isNotEmpty() ->
                        GppConsentResult(optedOut.takeIf { it }, valid = true, reason = "unsupported")

                    else -> {
                        // An opted-out second field or any NO_CONSENT entry also makes restricted
                        // true.
                        val restrictedOverride =
                            reading.sections
                                .any {
                                    it.secondOptOut == OptOutStatus.OPTED_OUT ||
                                        ConsentStatus.NO_CONSENT in it.consents.orEmpty()
                                }
                        // Example: opt-outs [DID_NOT_OPT_OUT, null] plus a NO_CONSENT entry give
                        // optOut false with restricted true.
                        val optOut = when {
                            optedOut -> true
                            optOuts.contains(OptOutStatus.DID_NOT_OPT_OUT) -> false
                            else -> null
                        }
                        GppConsentResult(optOut, optedOut || restrictedOverride, reason = "valid")
                    }
                }
            }
        }

    /**
     * Only a 4-character string starting with '1' is read; its third character gives the opt-out,
     * and restricted follows a true signal.
     */
    fun fromUsPrivacy(usPrivacy: String?, reason: String): GppConsentResult {
        val signal =
            usPrivacy?.takeIf { it.length == 4 && it[0] == '1' }?.let {
                when (it[2]) {
                    'Y' -> true
                    'N' -> false
                    else -> null
                }
            }
        // Invalid or N/A signals carry no opt-out value.
        return GppConsentResult(signal, signal == true, reason)
    }
}
