package co.ab180.airbridge.core.common.parser.json

import org.json.JSONObject

/**
 * A JSONObject that stores maps and lists put into it as JSON, so they serialize as objects and
 * arrays.
 */
class JSONObjectEx : JSONObject() {
    override fun put(name: String, value: Any?): JSONObject = when (value) {
        is Map<*, *>, is List<*> -> super.put(name, JSONObject.wrap(value))
        else -> super.put(name, value)
    }
}
