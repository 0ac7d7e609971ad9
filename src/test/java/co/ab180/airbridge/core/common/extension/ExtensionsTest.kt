/*
 * Exercises the string and JSON extension helpers under Robolectric, so Uri and org.json have
 * working Android implementations on the JVM. The string helpers are checked for UUID shape, query
 * splitting, and version parsing and ordering. Response.transform and the JSONArray and JSONObject
 * readers are checked for turning server JSON into the SDK's result types, maps and lists. The
 * edge cases are missing keys, wrong element types and targets that have no parser.
 */
package co.ab180.airbridge.core.common.extension

import android.net.Uri
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.core.common.Version
import co.ab180.airbridge.core.common.network.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tracking.TrackingLinkResult

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {
    @Test
    fun `string rules - UUID form, query parameters, versions and their order`() {
        // Case does not matter in the hex digits, but braces or missing hyphens fail the UUID
        // check.
        assertTrue("123e4567-E89B-12d3-a456-426614174000".isUUID())
        assertFalse("{123e4567-e89b-12d3-a456-426614174000}".isUUID())
        assertFalse("123e4567e89b12d3a456426614174000".isUUID())
        // Traced: "a=1" and "d=" keep their values, and "b=x=y" splits only at the first "=". The
        // bare "c" and the pair whose key is " " are both expected to be dropped.
        assertEquals(mapOf("a" to "1", "b" to "x=y", "d" to ""), "a=1&b=x=y&c& =z&d=".splitQueryParameter())
        // A pre-release suffix is ignored, while only two parts or a non-numeric part give null.
        assertEquals(Version(1, 10, 0), "1.10.0-beta.2".getVersion())
        assertNull("1.9".getVersion())
        assertNull("1.x.0".getVersion())
        // Parts compare as numbers, so 1.9.12 sorts after 1.9.2 and 1.10.0 after both, unlike a
        // plain string sort.
        val sorted = listOf("2.0.0", "1.10.0", "1.9.12", "1.9.2").map { it.getVersion()!! }.sorted()
        assertEquals("[1.9.2, 1.9.12, 1.10.0, 2.0.0]", sorted.toString())
    }

    @Test
    fun `server replies become the SDK's types through Parser`() {
        val link = AirbridgeTrackingLink(Uri.parse("http://127.0.0.1/links/1"))
        // The reified target type picks the parser. A type with no parser, such as String, throws
        // IllegalAccessException. A body that is not JSON throws JSONException whatever the status
        // code.
        assertEquals(link, Response(200, """{"shortURL":"http://127.0.0.1/links/1"}""").transform<AirbridgeTrackingLink>())
        assertEquals(TrackingLinkResult(null), Response(200, """{"deeplink":null}""").transform<TrackingLinkResult>())
        assertEquals(mapOf("a" to listOf(1)), Response(200, """{"a":[1]}""").transform<Map<String, Any?>>())
        assertEquals(listOf(1, null), Response(200, "[1,null]").transform<List<Any?>>())
        assertThrows(IllegalAccessException::class.java) { Response(200, "{}").transform<String>() }
        assertThrows(JSONException::class.java) { Response(502, "<html>").transform<TrackingLinkResult>() }

        // Elements that are not objects, such as 3, are skipped, and an empty object still yields
        // a result with a null deeplink.
        val results = JSONArray("""[{"deeplink":"app://a"}, 3, {}]""").getArray<TrackingLinkResult>()
        assertEquals(listOf(TrackingLinkResult(Uri.parse("app://a")), TrackingLinkResult(null)), results)
        assertThrows(IllegalAccessException::class.java) { JSONArray("[{}]").getArray<String>() }
    }

    @Test
    fun `JSONObject readers - objects, arrays, maps and nullable values`() {
        val json = JSONObject(
            """{"r":{"deeplink":"app://b"},"arr":[1,"x",2],"empty":[],"m":{"k":[null,{"z":1}]},
               "s":"t","n":5,"f":2.9,"bool":true}""")
        assertEquals(TrackingLinkResult(Uri.parse("app://b")), json.getObject<TrackingLinkResult>("r"))
        // A missing key gives an empty instance for the object, map and list targets rather than
        // null, whereas optObject gives null.
        assertEquals(TrackingLinkResult(null), json.getObject<TrackingLinkResult>("none"))
        assertEquals(emptyMap<String, Any?>(), json.getObject<Map<String, Any?>>("none"))
        assertEquals(emptyList<Any?>(), json.getObject<List<Any?>>("none"))
        assertThrows(IllegalAccessException::class.java) { json.getObject<String>("r") }
        assertEquals(TrackingLinkResult(Uri.parse("app://b")), json.optObject<TrackingLinkResult>("r"))
        assertNull(json.optObject<TrackingLinkResult>("none"))
        assertThrows(IllegalAccessException::class.java) { json.optObject<String>("r") }

        // Elements that are not Int are filtered out, leaving [1, 2]. An empty array reads as null
        // through optArray, but a missing one reads as an empty list through getArray.
        assertEquals(listOf(1, 2), json.optArray<Int>("arr"))
        assertNull(json.optArray<Int>("empty"))
        assertEquals(emptyList<Int>(), json.getArray<Int>("none"))
        assertEquals(mapOf("k" to listOf(null, mapOf("z" to 1))), json.optMap("m"))
        // A key holding a string rather than an object gives null.
        assertNull(json.optMap("s"))

        // The optNullable readers give null when the stored value has another type, as with the
        // number 5 read as a string. Numbers convert between widths, so 2.9 read as an Int becomes
        // 2.
        assertEquals("t", json.optNullableString("s"))
        assertNull(json.optNullableString("n"))
        assertEquals(true, json.optNullableBoolean("bool"))
        assertNull(json.optNullableBoolean("s"))
        assertEquals(2, json.optNullableInt("f"))
        assertEquals(5L, json.optNullableLong("n"))
        assertEquals(2.9, json.optNullableDouble("f")!!, 0.0)
        assertNull(json.optNullableInt("s"))
        // optFloat falls back to 0 for a missing key.
        assertEquals(0f, json.optFloat("none"), 0f)
    }
}
