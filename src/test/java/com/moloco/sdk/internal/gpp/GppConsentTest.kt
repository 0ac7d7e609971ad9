package com.moloco.sdk.internal.gpp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GppConsentTest {
    /** Writes bits most significant first and packs them 6 to a base64url character, as the parser reads them. */
    private class Bits {
        private val sb = StringBuilder()
        fun int(value: Int, width: Int) = apply { for (i in width - 1 downTo 0) sb.append(value shr i and 1) }
        fun at(offset: Int, value: Int) = apply { while (sb.length < offset) sb.append('0'); int(value, 2) }

        /** Zeckendorf bits over weights 1, 2, 3, 5, ... lowest first, closed by an extra 1 ("11"). */
        fun fib(value: Int) = apply {
            val weights = generateSequence(1 to 2) { (a, b) -> b to a + b }.map { it.first }.takeWhile { it <= value }.toList()
            val bits = IntArray(weights.size)
            var rest = value
            for (i in weights.indices.reversed()) if (weights[i] <= rest) { bits[i] = 1; rest -= weights[i] }
            bits.forEach { sb.append(it) }
            sb.append(1)
        }

        fun encode(length: Int = 0): String {
            while (sb.length < length || sb.length % 6 != 0) sb.append('0')
            val abc = ('A'..'Z') + ('a'..'z') + ('0'..'9') + '-' + '_'
            return sb.chunked(6).map { abc[it.toInt(2)] }.joinToString("")
        }
    }

    /** Header type 3, the given version, then the IDs as single entries with Fibonacci offsets. */
    private fun header(vararg ids: Int, version: Int = 1): String {
        val bits = Bits().int(3, 6).int(version, 6).int(ids.size, 12)
        var last = 0
        ids.forEach { bits.int(0, 1).fib(it - last); last = it }
        return bits.encode()
    }

    /** US national (section 7) v1: 60 bits, version at 0, sale opt-out at 18, consents at 48 and 50. */
    private fun usNat(optOut: Int, version: Int = 1, consent: Int = 0) =
        Bits().int(version, 6).at(18, optOut).at(48, consent).encode(60)

    private fun consent(gpp: String?, inForce: List<Int>, usPrivacy: String? = null) =
        GppStatusMapper.toConsentResult(GppSectionParser.parseReading(gpp, inForce), usPrivacy)

    @Test
    fun usNationalSectionGivesTheSaleOptOut() {
        val h7 = header(7)
        assertEquals(GppConsentResult(true, true, "valid"), consent("$h7~${usNat(1)}", listOf(7)))
        assertEquals(GppConsentResult(false, false, "valid"), consent("$h7~${usNat(2)}", listOf(7)))
        // A refused consent restricts without being a sale opt-out.
        assertEquals(GppConsentResult(false, true, "valid"), consent("$h7~${usNat(2, consent = 1)}", listOf(7)))
        // Section 6 carries a US Privacy string; an opt-out there outweighs section 7's did-not-opt-out.
        val both = "${header(6, 7)}~1YYN~${usNat(2)}"
        val reading = GppSectionParser.parseReading(both, listOf(6, 7)) as GppReading.Read
        assertEquals(listOf(6, 7), reading.sections.map { it.sectionId })
        assertEquals(GppConsentResult(true, true, "valid"), GppStatusMapper.toConsentResult(reading, null))
        // A range entry (offset 6, then 1 more) lists 6..7 just as well.
        val range = Bits().int(3, 6).int(1, 6).int(1, 12).int(1, 1).fib(6).fib(1).encode()
        assertEquals(GppConsentResult(true, true, "valid"), consent("$range~1YYN~${usNat(2)}", listOf(6, 7)))
    }

    @Test
    fun unsupportedAndUnknownSections() {
        // IDs above 27 are unsupported, not unknown sections.
        val alone = GppSectionParser.parseReading("${header(7)}~${usNat(2)}", listOf(30)) as GppReading.Read
        assertEquals(listOf(30), alone.unsupportedUsSectionIds)
        assertTrue(alone.unknownSectionIds.isEmpty())
        assertEquals(GppConsentResult(null, null, "unsupported"), GppStatusMapper.toConsentResult(alone, null))
        assertEquals(GppConsentResult(null, null, "unsupported"), consent("${header(7)}~${usNat(2)}", listOf(7, 30)))
        // Only a definite opt-out still comes through.
        assertEquals(GppConsentResult(true, null, "unsupported"), consent("${header(7)}~${usNat(1)}", listOf(7, 30)))
        // A section version the parser does not read is an unknown section; an opt-out read beside it still comes through.
        val v3 = GppSectionParser.parseReading("${header(6, 7)}~1YYN~${usNat(1, version = 3)}", listOf(6, 7)) as GppReading.Read
        assertEquals(listOf(7), v3.unknownSectionIds)
        assertEquals(GppConsentResult(true, null, "unknown_section"), GppStatusMapper.toConsentResult(v3, null))
        // A header version other than 1.
        assertEquals("unsupported", consent("${header(7, version = 2)}~${usNat(1)}", listOf(7)).reason)
    }

    @Test
    fun sectionIdsInForceAndMalformedStrings() {
        val gpp = "${header(7)}~${usNat(1)}"
        assertEquals(GppConsentResult(null, null, "sid_missing"), consent(gpp, emptyList()))
        assertEquals(GppConsentResult(null, null, "not_ready"), consent(gpp, listOf(0)))
        assertEquals(GppConsentResult(false, false, "no_applicable_us"), consent(gpp, listOf(-1), "1YNN"))
        assertEquals("no_applicable_us", consent(gpp, listOf(2)).reason)
        assertEquals("malformed", consent(gpp, listOf(-1, 7)).reason)
        // The header is checked before the list, so a broken one is malformed even with no IDs in force.
        assertEquals("malformed", consent("$gpp~${usNat(1)}", emptyList()).reason) // header and section count differ
        assertEquals("malformed", consent(Bits().int(4, 6).int(1, 6).int(0, 12).encode(), emptyList()).reason)
        val broken = listOf(
            "${header(7)}~${usNat(1)}!",  // invalid character
            "${header(7)}~${usNat(1)}AAA", // neither the v1 nor the v2 length
            "${header(7)}~${usNat(3)}",   // invalid opt-out value
            "${header(8)}~${usNat(1)}",   // in force but not in the string
        )
        broken.forEach { assertEquals(it, "malformed", consent(it, listOf(7)).reason) }
    }

    @Test
    fun usPrivacyDecidesWithoutGpp() {
        assertEquals(GppConsentResult(true, true, "absent"), consent(null, listOf(7), "1YYN"))
        assertEquals(GppConsentResult(false, false, "absent"), consent(" ", listOf(7), "1YNN"))
        listOf(null, "1Y-N", "2YYN", "1YY").forEach {
            assertEquals(GppConsentResult(null, false, "absent"), consent(null, emptyList(), it))
        }
    }
}
