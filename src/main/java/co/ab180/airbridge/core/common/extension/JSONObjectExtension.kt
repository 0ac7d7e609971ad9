/*
 * Typed readers for JSONObject fields. Object fields go through the rule Parser.find returns for
 * the reified type, while arrays and maps go through JSONTo. Scalars go through safe casts, so a
 * value of the wrong type yields null or a default instead of an exception.
 */
package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.parser.Parser
import co.ab180.airbridge.core.common.parser.json.JSONTo
import org.json.JSONArray
import org.json.JSONObject

inline fun <reified T> JSONObject.getObject(name: String): T {
    optJSONObject(name)?.let {
        return Parser.find(T::class.java)?.rule?.fromJson(it) as? T ?: throw IllegalAccessException()
    }
    // When the field is absent or not an object, this builds an empty Map or List, or runs the
    // rule on an empty object. Only a missing rule or a failed cast throws.
    return when (T::class) {
        Map::class -> JSONTo.toMap(JSONObject("{}")) as T
        List::class -> JSONTo.toArray(JSONArray("[]")) as? T ?: throw IllegalAccessException()
        else -> Parser.find(T::class.java)?.rule?.fromJson(JSONObject("{}")) as? T ?: throw IllegalAccessException()
    }
}

inline fun <reified T> JSONObject.optObject(name: String): T? {
    optJSONObject(name)?.let {
        return Parser.find(T::class.java)?.rule?.fromJson(it) as? T ?: throw IllegalAccessException()
    }
    return null
}

inline fun <reified T> JSONObject.getArray(name: String): List<T> =
    optArray<T>(name) ?: listOf()

inline fun <reified T> JSONObject.optArray(name: String): List<T>? {
    optJSONArray(name)?.let {
        // An empty array is treated like a missing one, so getArray returns an empty list either
        // way.
        if (it.length() > 0) {
            return@optArray JSONTo.toArray(it)?.filterIsInstance(T::class.java)
        }
    }
    return null
}

fun JSONObject.optMap(name: String): Map<String, Any?>? {
    optJSONObject(name)?.let {
        return JSONTo.toMap(it)
    }
    return null
}

fun JSONObject.opt(key: String, nullCheck: Boolean): Any? {
    // isNull is true both for absent keys and for JSON null, so either one gives Kotlin null.
    if (nullCheck && isNull(key)) return null
    return opt(key)
}

fun JSONObject.optNullableString(name: String): String? = opt(name) as? String

fun JSONObject.optNullableBoolean(name: String): Boolean? = opt(name) as? Boolean

private fun JSONObject.optNumber(name: String) = opt(name) as? Number

fun JSONObject.optNullableInt(name: String): Int? = optNumber(name)?.toInt()

fun JSONObject.optNullableFloat(name: String): Float? = optNumber(name)?.toFloat()

fun JSONObject.optFloat(name: String): Float = optNumber(name)?.toFloat() ?: 0f

fun JSONObject.optNullableDouble(name: String): Double? = optNumber(name)?.toDouble()

fun JSONObject.optNullableLong(name: String): Long? = optNumber(name)?.toLong()
