package com.moloco.sdk.internal.gpp

/**
 * The outcome of reading a GPP string against the section IDs in force.
 */
internal sealed interface GppReading {
    object Absent : GppReading             // no string / absent signal
    object NoApplicableUs : GppReading     // US not in scope: use US Privacy
    object SidMissing : GppReading         // no section IDs in force
    object NotReady : GppReading           // SID == 0
    object Unsupported : GppReading        // GPP header version not supported
    /**
     * The reason is the parse failure message.
     */
    data class Malformed(
        val reason: String,                // diagnostic only
    ) : GppReading

    /** Parsed sections in force, plus the section IDs that were not parsed. */
    data class Read(
        val sections: List<SectionData>,
        val unknownSectionIds: List<Int>,
        val unsupportedUsSectionIds: List<Int>,
    ) : GppReading
}
