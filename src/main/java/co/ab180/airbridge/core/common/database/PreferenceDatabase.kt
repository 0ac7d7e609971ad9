/*
 * This is a key-value preference store backed by one SQLite table that holds text ids and JSON
 * text values. Every value is wrapped in a JSON object with a single "value" field and written by
 * upsert, which replaces any row with the same id. Reads load that object back by id through
 * readRow. The scalar get methods return null when the row or field is missing or has the wrong
 * type, and the opt methods fall back to the given default. Lists and maps are stored as JSON text
 * inside the field and are parsed back on read.
 */
package co.ab180.airbridge.core.common.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import co.ab180.airbridge.core.common.extension.optNullableString
import co.ab180.airbridge.core.common.parser.json.JSONFrom
import co.ab180.airbridge.core.common.parser.json.JSONTo
import org.json.JSONArray
import org.json.JSONObject

open class PreferenceDatabase(context: Context, appName: String) : DatabaseHelper(
    context,
    module = "airbridge",
    appName = appName,
    DATABASE_CONTENT,
    DATABASE_VERSION
), PreferenceDatabaseFunc {

    companion object {
        const val DATABASE_VERSION = 1
        const val DATABASE_CONTENT = "preference"
        private const val VALUE_COLUMN = "value"
        private const val CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS $DATABASE_CONTENT (id TEXT PRIMARY KEY,$VALUE_COLUMN TEXT)"
        private const val DROP_TABLE_SQL = "DROP TABLE IF EXISTS $DATABASE_CONTENT"
    }

    init {
        // Set before the first writableDatabase or readableDatabase access, so the connection
        // opens in write-ahead logging mode.
        setWriteAheadLoggingEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) = db.execSQL(CREATE_TABLE_SQL)

    /**
     * Only version 1 exists, so an upgrade leaves the table and its rows unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * A downgrade drops the table and recreates it empty, so all stored preferences are lost.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(DROP_TABLE_SQL)
        onCreate(db)
    }

    /**
     * With CONFLICT_REPLACE, a second write to the same id overwrites the first. For example,
     * putInt("count", 3) leaves one row, "count" mapped to {"value":3}.
     */
    private fun upsert(id: String, json: JSONObject) {
        val values = ContentValues()
        values.put("id", id)
        values.put(VALUE_COLUMN, json.toString())
        writableDatabase.insertWithOnConflict(
            DATABASE_CONTENT,
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * Any failure here, such as an unreadable database or stored text that is not valid JSON,
     * returns null, just as a missing key does. The cursor is closed by use.
     */
    private fun readRow(key: String): JSONObject? = try {
        readableDatabase.query(
            DATABASE_CONTENT, arrayOf(VALUE_COLUMN),
            "id=?", arrayOf(key),
            null, null, null
        ).use { cursor ->
            if (cursor.moveToFirst()) {
                val idx = cursor.getColumnIndex(VALUE_COLUMN)
                if (idx == -1) null else JSONObject(cursor.getString(idx))
            } else null
        }
    } catch (e: Throwable) {
        null
    }

    /**
     * runCatching turns a type mismatch into null. For example, a stored {"value":"abc"} makes
     * getInt throw a JSONException, and the caller receives null.
     */
    override fun getBoolean(key: String): Boolean? = runCatching { readRow(key)?.getBoolean(VALUE_COLUMN) }.getOrNull()
    override fun getDouble(key: String): Double? = runCatching { readRow(key)?.getDouble(VALUE_COLUMN) }.getOrNull()
    override fun getInt(key: String): Int? = runCatching { readRow(key)?.getInt(VALUE_COLUMN) }.getOrNull()
    /**
     * Unlike the scalar getters, this one is not wrapped. Text that is not a JSON array throws
     * JSONException, and a null from JSONTo.toArray throws IllegalAccessException.
     */
    override fun getList(key: String): List<Any?>? {
        val value = readRow(key)?.optString(VALUE_COLUMN) ?: return null
        return JSONTo.toArray(JSONArray(value)) ?: throw IllegalAccessException()
    }
    override fun getLong(key: String): Long? = runCatching { readRow(key)?.getLong(VALUE_COLUMN) }.getOrNull()
    override fun getMap(key: String): Map<String, Any?>? {
        // A stored value that is not JSON object text makes the JSONObject constructor throw to
        // the caller.
        val value = readRow(key)?.optString(VALUE_COLUMN) ?: return null
        return JSONTo.toMap(JSONObject(value))
    }
    override fun getString(key: String): String? = runCatching { readRow(key)?.getString(VALUE_COLUMN) }.getOrNull()

    /**
     * The opt getters use JSONObject's coercion, so a stored "true" string still reads as true.
     * The default is returned when the row or field is missing or cannot be coerced.
     */
    override fun optBoolean(key: String, defaultValue: Boolean): Boolean = readRow(key)?.optBoolean(VALUE_COLUMN, defaultValue) ?: defaultValue
    override fun optDouble(key: String, defaultValue: Double): Double = readRow(key)?.optDouble(VALUE_COLUMN, defaultValue) ?: defaultValue
    override fun optInt(key: String, defaultValue: Int): Int = readRow(key)?.optInt(VALUE_COLUMN, defaultValue) ?: defaultValue
    override fun optLong(key: String, defaultValue: Long): Long = readRow(key)?.optLong(VALUE_COLUMN, defaultValue) ?: defaultValue
    override fun optString(key: String, defaultValue: String?) = readRow(key)?.optNullableString(VALUE_COLUMN) ?: defaultValue

    override fun putBoolean(key: String, value: Boolean) = upsert(key, JSONObject().put(VALUE_COLUMN, value))
    override fun putDouble(key: String, value: Double) = upsert(key, JSONObject().put(VALUE_COLUMN, value))
    override fun putInt(key: String, value: Int) = upsert(key, JSONObject().put(VALUE_COLUMN, value))
    /**
     * The list is serialized to a string before being wrapped, so the row holds {"value":"[1,2]"},
     * and getList reads it back with optString.
     */
    override fun putList(key: String, value: List<Any?>) = upsert(key, JSONObject().put(VALUE_COLUMN, JSONFrom.fromArray(value).toString()))
    override fun putLong(key: String, value: Long) = upsert(key, JSONObject().put(VALUE_COLUMN, value))
    override fun putMap(key: String, value: Map<String, Any?>) = upsert(key, JSONObject().put(VALUE_COLUMN, JSONFrom.fromMap(value).toString()))
    override fun putString(key: String, value: String) = upsert(key, JSONObject().put(VALUE_COLUMN, value))

    override fun remove(key: String) {
        writableDatabase.delete(DATABASE_CONTENT, "id=?", arrayOf(key))
    }

    override fun removeAll() {
        // Deletes every row but keeps the table, so later puts need no onCreate.
        writableDatabase.delete(DATABASE_CONTENT, null, null)
    }
}
