package co.ab180.airbridge.core.common.parser.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns JSON values into plain Kotlin ones: objects into maps, arrays into lists, NULL into null.
 */
object JSONTo {
    fun toMap(json: JSONObject): Map<String, Any?> =
        json.keys().asSequence().associateWith { convertTo(json.get(it)) }

    fun toArray(json: JSONArray): List<Any?>? = List(json.length()) { convertTo(json.get(it)) }

    fun convertTo(value: Any): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> toMap(value)
        is JSONArray -> toArray(value)
        else -> value
    }
}
