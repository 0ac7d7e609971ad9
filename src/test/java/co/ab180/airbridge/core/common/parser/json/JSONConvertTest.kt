/*
 * Round-trips a nested structure through JSONFrom, JSON text and JSONTo and expects the original
 * value back. The structure holds null, a string, a number, a boolean, and empty and nested maps
 * and lists. The list is also converted directly, without going through text.
 */
package co.ab180.airbridge.core.common.parser.json

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JSONConvertTest {
    @Test
    fun `nested maps and lists survive JSONFrom, JSON text and JSONTo`() {
        val value = mapOf(
            "n" to null, "s" to "t", "i" to 1, "b" to false,
            "l" to listOf(1, null, listOf("x"), mapOf("k" to mapOf<String, Any?>())),
            "m" to mapOf("inner" to listOf<Any?>()),
        )
        val text = JSONFrom.fromMap(value).toString()
        assertEquals(value, JSONTo.toMap(JSONObject(text)))
        assertEquals(value["l"], JSONTo.convertTo(JSONFrom.fromArray(value["l"] as List<Any?>)))
    }
}
