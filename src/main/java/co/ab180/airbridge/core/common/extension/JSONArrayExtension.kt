/*
 * Reads values out of a JSONArray: a null-aware lookup by index, and a list builder that parses
 * each JSONObject element with the rule Parser.find gives for T.
 */
package co.ab180.airbridge.core.common.extension

import co.ab180.airbridge.core.common.parser.Parser
import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.opt(index: Int, nullCheck: Boolean): Any? {
  if (nullCheck && isNull(index)) return null
  return opt(index)
}

inline fun <reified T> JSONArray.getArray(): List<T> {
  val result = mutableListOf<T>()
  for (index in 0 until this.length()) {
    // Elements that are not objects are skipped, while a missing rule or wrong result type throws.
    val value = get(index) as? JSONObject
    if (value !== null) {
      val parsedValue = Parser.find(T::class.java)?.rule?.fromJson(value) as? T ?: throw IllegalAccessException()
      result.add(parsedValue)
    }
  }
  return result
}
