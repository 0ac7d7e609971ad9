/*
 * Decodes a GPP string into a GppReading. The string is split on '~', the first field is a header
 * whose section ID list is decoded by BitReader, and each later field is matched to a header ID by
 * position. The caller's in-force section IDs decide the outcome: an empty list, 0 or -1 give
 * fixed readings, and positive IDs are split into US sections to parse and unsupported IDs.
 * Section 6 is read as a four-character string, 24 to 27 through a sub-section header plus a core
 * segment, and the rest through fixed bit layouts. Every structural error goes through fail, and
 * parseReading turns it into Malformed.
 */
package com.moloco.sdk.internal.gpp

internal object GppSectionParser {
    fun parseReading(gppString: String?, sectionIdsInForce: List<Int>): GppReading {
        // Null, empty or whitespace-only input is Absent before any decoding, so the in-force IDs
        // are never examined.
        if (gppString.isNullOrBlank()) return GppReading.Absent
        return try {
            // split always returns at least one field, so fields[0] exists; "HEADER~A~B" gives
            // three fields.
            val fields = gppString.trim().split('~')
            // A header version other than 1 gives Unsupported, while a wrong type value or a bad
            // character throws and ends as Malformed.
            val headerSectionIds = parseHeader(fields[0])
                ?: return GppReading.Unsupported
            // Each header ID needs exactly one field after the header: header IDs [7, 8] with
            // "HEADER~A" compare 2 with 1 and fail. This runs before the in-force list is read, so
            // a broken string wins over SidMissing or NotReady.
            if (headerSectionIds.size != fields.size - 1) fail("header and section count differ")
            if (sectionIdsInForce.isEmpty()) return GppReading.SidMissing
            if (0 in sectionIdsInForce) return GppReading.NotReady
            // -1 must stand alone: [-1] gives NoApplicableUs, [-1, 7] gives Malformed.
            if (-1 in sectionIdsInForce) {
                if (sectionIdsInForce.any { it != -1 }) {
                    return GppReading.Malformed("section IDs in force list -1 with other sections")
                }
                GppReading.NoApplicableUs
            } else {
                // 0 and -1 are handled above, so only values below -1 are dropped here; distinct
                // stops a section from being parsed twice.
                val positiveInForce = sectionIdsInForce.filter { it > 0 }.distinct()
                val usSectionIds = positiveInForce.filter {
                    it == 6 || it in sectionRange7to27
                }
                // IDs above 27 land here, and IDs 1 to 5 fall in neither list and are ignored.
                // Example: in force [2, 7, 30] gives US IDs [7] and unsupported [30].
                val unsupportedUsSectionIds = positiveInForce.filter {
                    it != 6 && it !in sectionRange7to27 && it !in sectionRange1to5
                }
                when {
                    usSectionIds.isEmpty() && unsupportedUsSectionIds.isEmpty() ->
                        GppReading.NoApplicableUs

                    // With only unsupported IDs nothing is parsed, so the string's fields are
                    // never checked against the in-force list.
                    usSectionIds.isEmpty() ->
                        GppReading.Read(emptyList(), emptyList(), unsupportedUsSectionIds)

                    else -> buildReading(
                        fields,
                        headerSectionIds,
                        usSectionIds,
                        unsupportedUsSectionIds,
                    )
                }
            }
        } catch (error: GppParseException) {
            // fail always sets a message; orEmpty only satisfies the nullable type.
            GppReading.Malformed(error.message.orEmpty())
        }
    }

    /**
     * Type must read 3 and version 1, each in 6 bits, before the section ID list. Called outside
     * parseReading, a failure escapes as GppParseException.
     */
    fun parseHeader(header: String): List<Int>? {
        val reader = BitReader(header)
        if (reader.readBits(6) != 3) fail("not a GPP header")
        if (reader.readBits(6) != 1) return null
        return reader.readSectionIds()
    }

    private val sectionRange7to27 = 7..27
    private val sectionRange1to5 = 1..5
    private val sectionRange24to27 = 24..27

    /**
     * The field for each in-force US section sits at its header index plus one, past the header
     * field; an in-force ID absent from the header fails the whole reading. A section whose own
     * version is not handled comes back null and is listed as unknown instead of failing. Example:
     * header [7, 8] with 8 in force reads fields[2].
     */
    private fun buildReading(
        fields: List<String>,
        headerSectionIds: List<Int>,
        usSectionIds: List<Int>,
        unsupportedUsSectionIds: List<Int>,
    ): GppReading.Read {
        val sections = mutableListOf<SectionData>()
        val unknownSectionIds = mutableListOf<Int>()
        usSectionIds.forEach { sectionId ->
            val headerIndex = headerSectionIds.indexOf(sectionId)
            if (headerIndex < 0) fail("section $sectionId is in force but not in the string")
            val section = parseSection(sectionId, fields[headerIndex + 1])
            if (section == null) {
                unknownSectionIds.add(sectionId)
            } else {
                sections.add(section)
            }
        }
        return GppReading.Read(sections, unknownSectionIds, unsupportedUsSectionIds)
    }

    private fun parseSection(sectionId: Int, sectionString: String): SectionData? =
        when {
            sectionId == 6 -> parseUsPrivacy(sectionString)
            sectionId in sectionRange24to27 -> parseCoreSection(sectionId, sectionString)
            else -> parseLayoutSection(sectionId, sectionString)
        }

    /**
     * Only the first and third characters are inspected: a first character other than '1' makes
     * the section unknown, and an unexpected third character fails.
     */
    private fun parseUsPrivacy(usPrivacy: String): SectionData? {
        if (usPrivacy.length != 4) fail("section 6 is not a US Privacy string")
        if (usPrivacy[0] != '1') return null
        val optOut = when (usPrivacy[2]) {
            '-' -> OptOutStatus.NOT_APPLICABLE
            'N' -> OptOutStatus.DID_NOT_OPT_OUT
            'Y' -> OptOutStatus.OPTED_OUT
            else -> fail("section 6 has an invalid sale opt-out")
        }
        return SectionData(sectionId = 6, optOut = optOut)
    }

    /**
     * The 6-bit version comes from the first '.' segment, a fixed layout is chosen, the segment's
     * bit length is checked against it, and 2-bit fields are read at the layout's offsets.
     */
    private fun parseLayoutSection(sectionId: Int, sectionString: String): SectionData? {
        val segments = sectionString.split('.')
        val reader = BitReader(segments[0])
        val version = reader.readBits(6)
        val layout = if (sectionId == 7) {
            if (version !in 1..<3) return null
            // Version 1 may hold either layout, tried v1 first: a 60-bit body fits 10 or 11
            // characters and a 70-bit body fits 12, so the character count decides.
            val candidates = if (version == 2) listOf(usNatV2Layout) else listOf(usNatV1Layout, usNatV2Layout)
            candidates.firstOrNull { reader.isValidLength(it.length) }
                ?: fail("section 7 is not a usnat v1 or v2 length")
        } else {
            if (version != 1) return null
            // Only IDs 8 to 23 reach this branch, since 6, 7 and 24 to 27 are routed elsewhere,
            // and each of them has an entry in layouts.
            layouts.getValue(sectionId).also { reader.requireLength(it.length, sectionId) }
        }
        val optOut = reader.readOptOut(layout.optOutOffset, sectionId)
        val gpcOptOut = layout.gpcOffset?.let { reader.readOptOut(it, sectionId) }
        val secondOptOut = layout.secondOptOutOffset?.let { reader.readOptOut(it, sectionId) }
        // Entries are 2 bits apart, so layout 17 reads consents at bits 34, 36, 38, 40 and 42.
        val consents = layout.listOffset?.let { offset ->
            List(layout.listCount) { reader.readConsent(offset + it * 2, sectionId) }
        }
        // A missing second segment leaves the flag null instead of failing, and segments after it
        // are ignored.
        val gpcFlag = if (layout.hasGpcSegment) {
            segments.getOrNull(1)?.let { parseGpcFlag(it, sectionId) }
        } else {
            null
        }
        return SectionData(sectionId, optOut, gpcOptOut, secondOptOut, consents, gpcFlag)
    }

    /**
     * The first segment repeats the section ID and a version and lists sub-section IDs; the second
     * is the core. A section 24 core is 22 bits with no consent field, and 25 to 27 are 24 bits
     * with one consent at bit 20.
     */
    private fun parseCoreSection(sectionId: Int, sectionString: String): SectionData? {
        val segments = sectionString.split('.')
        val reader = BitReader(segments[0])
        if (reader.readBits(6) != sectionId) {
            fail("section $sectionId has a different section ID inside")
        }
        if (reader.readBits(6) != 1) return null
        val subsectionList = reader.readSectionIds()
        val coreSegment = segments.getOrNull(1) ?: fail("section $sectionId has no core segment")
        val coreReader = BitReader(coreSegment)
        val isSection24 = sectionId == 24
        coreReader.requireLength(if (isSection24) 22 else 24, sectionId)
        val optOut = coreReader.readOptOut(16, sectionId)
        val secondOptOut = coreReader.readOptOut(18, sectionId)
        val consent = if (isSection24) null else coreReader.readConsent(20, sectionId)
        // Sub-section segments follow the core in list order, so sub-section 1 at list index i is
        // segment i + 2; list [1] reads segments[2].
        val gpcFlag = if (isSection24 && 1 in subsectionList) {
            segments.getOrNull(subsectionList.indexOf(1) + 2)
                ?.let { parseGpcFlag(it, sectionId) }
                ?: fail("section $sectionId lists GPC but has none")
        } else {
            null
        }
        return SectionData(
            sectionId,
            optOut,
            secondOptOut = secondOptOut,
            consents = consent?.let { listOf(it) },
            gpcFlag = gpcFlag,
        )
    }

    /**
     * A 3-bit length passes with 1 character, or 2 once rounded up to a byte, as long as the spare
     * bits are 0; the first 2 bits must read 1 and the last bit is the flag.
     */
    private fun parseGpcFlag(gpcString: String, sectionId: Int): Boolean {
        val reader = BitReader(gpcString)
        reader.requireLength(3, sectionId)
        if (reader.readBits(2) != 1) fail("section $sectionId has an unknown sub-section")
        return reader.readBits(1) == 1
    }

    // GPP bit string and integer readers.
    private class BitReader(encoded: String) {
        /**
         * Each character holds 6 bits, most significant first.
         */
        private val bits = BooleanArray(encoded.length * 6)
        private var position = 0

        init {
            // Both the URL-safe and the standard Base64 characters are accepted for 62 and 63;
            // padding '=' fails.
            encoded.forEachIndexed { index, char ->
                val value = when (char) {
                    in 'A'..'Z' -> char - 'A'
                    in 'a'..'z' -> char - 'a' + 26
                    in '0'..'9' -> char - '0' + 52
                    '-', '+' -> 62
                    '_', '/' -> 63
                    else -> fail("invalid character")
                }
                repeat(6) { bitIndex ->
                    bits[index * 6 + bitIndex] = value shr (5 - bitIndex) and 1 == 1
                }
            }
        }

        /**
         * Moves to an absolute bit offset before reading a 2-bit field, so fields can be read in
         * any order.
         */
        fun seek(offset: Int): Int {
            position = offset
            return readBits(2)
        }

        fun requireLength(length: Int, sectionId: Int) {
            if (!isValidLength(length)) {
                fail("section $sectionId is not the length its layout defines")
            }
        }

        /**
         * Bits are read most significant first: 1, 0, 1 gives 5. Reading past the end fails.
         */
        fun readBits(count: Int): Int {
            if (position + count > bits.size) fail("too short")
            var value = 0
            repeat(count) {
                value = (value shl 1) or if (bits[position]) 1 else 0
                position += 1
            }
            return value
        }

        /**
         * Bit k adds the k-th term of 1, 2, 3, 5, 8 and so on, and two 1 bits in a row end the
         * number, the second adding nothing. Example: 1011 is 1 + 3 = 4 and 0011 is 3. After 24
         * bits without an end it fails.
         */
        private fun readFibonacci(): Int {
            var value = 0
            var first = 1
            var second = 2
            var lastBit = 0
            repeat(24) {
                val bit = readBits(1)
                if (bit == 1 && lastBit == 1) return value
                if (bit == 1) value += first
                val next = first + second
                first = second
                second = next
                lastBit = bit
            }
            fail("Fibonacci integer too long")
        }

        /**
         * A 12-bit count, then per entry a flag bit: 0 for one ID, 1 for a range. Every number is
         * an offset from the previous ID, and a range end is an offset from its start, so IDs only
         * rise. Example: 2, then a range of 3 and 1, gives [2, 5, 6].
         */
        fun readSectionIds(): List<Int> {
            val ids = mutableListOf<Int>()
            var lastId = 0
            repeat(readBits(12)) {
                if (readBits(1) == 0) {
                    lastId += readFibonacci()
                    ids.add(lastId)
                } else {
                    val firstId = lastId + readFibonacci()
                    lastId = firstId + readFibonacci()
                    if (lastId > 1000) fail("section range too large")
                    if (firstId <= lastId) ids.addAll(firstId..lastId)
                }
                if (lastId > 1000) fail("section ID too large")
            }
            return ids
        }

        fun readConsent(offset: Int, sectionId: Int): ConsentStatus =
            when (seek(offset)) {
                0 -> ConsentStatus.NOT_APPLICABLE
                1 -> ConsentStatus.NO_CONSENT
                2 -> ConsentStatus.CONSENT
                else -> fail("section $sectionId has an invalid consent value")
            }

        fun readOptOut(offset: Int, sectionId: Int): OptOutStatus =
            when (seek(offset)) {
                0 -> OptOutStatus.NOT_APPLICABLE
                1 -> OptOutStatus.OPTED_OUT
                2 -> OptOutStatus.DID_NOT_OPT_OUT
                else -> fail("section $sectionId has an invalid opt-out value")
            }

        /**
         * A body passes if its character count fits the length as is or rounded up to whole bytes,
         * and every bit past the length is 0. Example: 42 bits pass with 7 or 8 characters.
         */
        fun isValidLength(length: Int): Boolean {
            val unalignedBlocks = (length + 5) / 6
            val alignedBlocks = (((length + 7) / 8) * 8 + 5) / 6
            if (bits.size / 6 != unalignedBlocks && bits.size / 6 != alignedBlocks) return false
            return (length until bits.size).none { bits[it] }
        }
    }

    private class GppParseException(message: String) : Exception(message)

    /**
     * Offsets point into the first segment; listCount consent entries start at listOffset, and
     * hasGpcSegment says a second segment may carry a GPC flag.
     */
    private class SectionLayout(
        val length: Int,
        val optOutOffset: Int,
        val gpcOffset: Int?,
        val secondOptOutOffset: Int?,
        val listOffset: Int?,
        val listCount: Int,
        val hasGpcSegment: Boolean,
    )

    // Bit layouts of the US sections, keyed by section ID.
    private val usNatV1Layout = SectionLayout(
        length = 60,
        optOutOffset = 18,
        gpcOffset = 20,
        secondOptOutOffset = 22,
        listOffset = 48,
        listCount = 2,
        hasGpcSegment = true,
    )
    private val usNatV2Layout = SectionLayout(
        length = 70,
        optOutOffset = 18,
        gpcOffset = 20,
        secondOptOutOffset = 22,
        listOffset = 56,
        listCount = 3,
        hasGpcSegment = true,
    )

    /**
     * Arguments follow SectionLayout's order; only section 8 has a GPC opt-out field.
     */
    private val layouts = mapOf(
        8 to SectionLayout(46, 12, 14, null, 34, 2, true),
        9 to SectionLayout(40, 12, null, 14, 32, 1, false),
        10 to SectionLayout(38, 12, null, 14, 30, 1, true),
        11 to SectionLayout(42, 14, null, 16, 34, 1, false),
        12 to SectionLayout(44, 12, null, 14, 32, 3, true),
        13 to SectionLayout(46, 12, null, 14, 32, 3, false),
        14 to SectionLayout(46, 12, null, 14, 32, 3, true),
        15 to SectionLayout(52, 12, null, 14, 38, 3, true),
        16 to SectionLayout(42, 12, null, 14, 32, 1, true),
        17 to SectionLayout(52, 12, null, 14, 34, 5, true),
        18 to SectionLayout(42, 14, null, 16, 34, 1, true),
        19 to SectionLayout(42, 12, null, 14, 32, 1, true),
        20 to SectionLayout(46, 12, null, 14, 32, 3, true),
        21 to SectionLayout(54, 12, null, 14, 36, 5, true),
        22 to SectionLayout(42, 12, null, 14, 32, 1, true),
        23 to SectionLayout(42, 12, null, 14, 32, 1, true),
    )

    private fun fail(message: String): Nothing = throw GppParseException(message)
}
