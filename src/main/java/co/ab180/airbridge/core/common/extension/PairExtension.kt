/*
 * Turns a Pair into a JSONObjectEx holding first and second, with second converted by JSONTo. A
 * non-String first or a null second leaves the object empty.
 */
package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.parser.json.JSONObjectEx
import co.ab180.airbridge.core.common.parser.json.JSONTo
import org.json.JSONObject

fun Pair<*, *>.toJSONObject(): JSONObject = JSONObjectEx().apply {
    if (first is String && second != null) {
        put("first", first as String)
        put("second", JSONTo.convertTo(second as Any))
    }
}
