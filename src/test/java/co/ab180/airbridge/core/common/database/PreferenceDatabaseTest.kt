/*
 * Checks PreferenceDatabase, a typed key-value store in a SQLite file named after its second
 * argument. Scalar, list and map values written by one instance are read back by a new one. Reads
 * of a wrong type or a missing key give null from get and the default from opt. remove deletes one
 * key and removeAll deletes every key. Each name has its own file, so the two tests share no data.
 */
package co.ab180.airbridge.core.common.database

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The list and the map hold nulls and nesting, so the round trip covers more than flat values.
     */
    private val list = listOf(1, "x", null, mapOf("k" to listOf(true)))
    private val map = mapOf("a" to listOf(1, 2), "n" to null, "m" to mapOf("s" to "t"))

    @Test
    fun `each type round-trips through the SQLite file`() {
        // use closes the first instance, so the reads below come from the file through a second
        // instance.
        PreferenceDatabase(app, "shop").use { db ->
            db.putString("s", "old")
            db.putString("s", "v")
            db.putInt("i", 7)
            // 1L shl 40 is 1099511627776, outside Int range, so a Long must keep all its bits.
            db.putLong("l", 1L shl 40)
            db.putDouble("d", 1.5)
            db.putBoolean("b", true)
            db.putList("list", list)
            db.putMap("map", map)
        }
        assertTrue(File(app.noBackupFilesDir, "airbridge/shop.preference.db").exists())
        val db = PreferenceDatabase(app, "shop")
        assertEquals("v", db.getString("s"))
        assertEquals(7, db.getInt("i"))
        assertEquals(1L shl 40, db.getLong("l"))
        assertEquals(1.5, db.getDouble("d")!!, 0.0)
        assertEquals(true, db.getBoolean("b"))
        assertEquals(list, db.getList("list"))
        assertEquals(map, db.getMap("map"))
        db.close()
    }

    @Test
    fun `wrong types and missing keys read as null or the default, and removal`() {
        val db = PreferenceDatabase(app, "rules")
        db.putString("s", "v")
        db.putInt("i", 7)
        // Reading an Int key as a Boolean, or a String key as an Int, gives null rather than a
        // converted value.
        assertNull(db.getBoolean("i"))
        assertNull(db.getInt("s"))
        assertNull(db.getString("missing"))
        assertNull(db.getList("missing"))
        assertNull(db.getMap("missing"))
        assertEquals(3, db.optInt("s", 3))
        assertEquals(4L, db.optLong("missing", 4L))
        assertEquals(true, db.optBoolean("missing", true))
        assertEquals(2.5, db.optDouble("s", 2.5), 0.0)
        assertEquals("d", db.optString("i", "d"))
        // A null default is passed back as it is for a missing key.
        assertNull(db.optString("missing", null))
        assertEquals(7, db.optInt("i", 3))

        db.remove("s")
        assertNull(db.getString("s"))
        assertEquals(7, db.getInt("i"))
        db.removeAll()
        assertNull(db.getInt("i"))
        db.close()
    }
}
