/*
 * Parses a Response body into the reified type: Map and List go through JSONTo, and other types
 * through the rule Parser.find returns.
 */
package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.network.Response
import co.ab180.airbridge.core.common.parser.Parser
import co.ab180.airbridge.core.common.parser.json.JSONTo
import org.json.JSONArray
import org.json.JSONObject

inline fun <reified T> Response.transform(): T {
    when (T::class) {
        Map::class -> {
            return JSONTo.toMap(JSONObject(responseBody)) as T
        }
        List::class -> {
            return JSONTo.toArray(JSONArray(responseBody)) as? T ?: throw IllegalAccessException()
        }
        else -> {
            // A missing rule or a non-T result throws IllegalAccessException, and a body that is
            // not valid JSON fails in the constructor first.
            return Parser.find(T::class.java)?.rule?.fromJson(JSONObject(responseBody)) as? T
                ?: throw IllegalAccessException()
        }
    }
}
