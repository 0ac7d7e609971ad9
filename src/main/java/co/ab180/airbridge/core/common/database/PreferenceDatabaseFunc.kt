/*
 * Declares a key-value store of typed values under string keys: strings, numbers, booleans, lists
 * and maps. get returns null when there is no value, and opt returns the caller's default instead.
 * Several writes and the list and map reads are declared to throw JSONException, and the list and
 * map methods can also throw IllegalAccessException.
 */
package co.ab180.airbridge.core.common.database

import org.json.JSONException

internal interface PreferenceDatabaseFunc {

    @Throws(JSONException::class)
    fun putString(key: String, value: String)
    fun getString(key: String): String?

    @Throws(JSONException::class)
    fun putInt(key: String, value: Int)
    fun getInt(key: String): Int?

    @Throws(JSONException::class)
    fun putDouble(key: String, value: Double)
    fun getDouble(key: String): Double?

    @Throws(JSONException::class)
    fun putLong(key: String, value: Long)
    fun getLong(key: String): Long?

    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String): Boolean?

    @Throws(IllegalAccessException::class, JSONException::class)
    fun putList(key: String, value: List<Any?>)
    @Throws(IllegalAccessException::class, JSONException::class)
    fun getList(key: String): List<Any?>?

    @Throws(IllegalAccessException::class, JSONException::class)
    fun putMap(key: String, value: Map<String, Any?>)
    @Throws(IllegalAccessException::class, JSONException::class)
    fun getMap(key: String): Map<String, Any?>?

    fun remove(key: String)

    fun removeAll()

    /**
     * Unlike the other opt methods, this default is nullable, so a null default can still give
     * null.
     */
    fun optString(key: String, defaultValue: String?): String?

    fun optInt(key: String, defaultValue: Int): Int

    fun optDouble(key: String, defaultValue: Double): Double

    fun optLong(key: String, defaultValue: Long): Long

    fun optBoolean(key: String, defaultValue: Boolean): Boolean
}
