package co.ab180.airbridge.core.common.parser.json

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns plain Kotlin lists and maps, nested ones too, into JSON; null becomes JSONObject.NULL.
 */
object JSONFrom {
    fun fromArray(list: List<Any?>): JSONArray = JSONArray().apply { list.forEach { put(convertFrom(it)) } }

    fun fromMap(map: Map<String, Any?>): JSONObject = JSONObject().apply {
        map.forEach { (key, value) -> put(key, convertFrom(value)) }
    }

    private fun convertFrom(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is Map<*, *> -> fromMap(value.entries.associate { it.key.toString() to it.value })
        is List<*> -> fromArray(value)
        else -> value
    }
}
