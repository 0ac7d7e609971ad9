/*
 * Checks the container started by startDebris. Definitions in a module are looked up by type plus
 * qualifier, and each single is built once and then reused. Starting a second time while one is
 * running throws. stopDebris closes the Closeable instances it built and clears the global
 * context, so a later start builds fresh ones.
 */
package co.ab180.airbridge.core.common.di

import java.io.Closeable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class DebrisTest {
    /**
     * Records close() so the test can see that stopping the container closes the instances it
     * built.
     */
    class Conn(val name: String) : Closeable {
        var closed = false
        override fun close() { closed = true }
    }

    /**
     * Stopping both before and after each test keeps a global container from one test leaking into
     * the next.
     */
    @Before
    @After
    fun stop() = stopDebris()

    @Test
    fun `resolves by type and qualifier, starts once, and rebuilds after a stop`() {
        var builds = 0
        val mod = module {
            single { "base" }
            single(Qualifier("a")) { builds++; Conn(get<String>() + "-a") }
            single(Qualifier("b")) { Conn("b") }
        }
        startDebris { modules(mod) }
        val debris = DebrisGlobalContext.get()
        val a = debris.get<Conn>(Qualifier("a"))
        assertEquals("base-a", a.name)
        assertSame(a, debris.get<Conn>(Qualifier("a")))
        assertEquals("b", debris.get<Conn>(Qualifier("b")).name)
        // Conn is defined only under qualifiers a and b, so an unqualified lookup fails in the
        // same way as an undefined type.
        assertThrows(NoBeanDefFoundException::class.java) { debris.get<Conn>() }
        assertThrows(NoBeanDefFoundException::class.java) { debris.get<Int>() }
        assertNull(debris.getOrNull<Conn>(Qualifier("c")))

        assertThrows(IllegalStateException::class.java) { startDebris { } }
        assertSame(debris, DebrisGlobalContext.get())

        stopDebris()
        assertTrue(a.closed)
        assertThrows(IllegalStateException::class.java) { DebrisGlobalContext.get() }
        startDebris { modules(mod) }
        val again = DebrisGlobalContext.get().get<Conn>(Qualifier("a"))
        assertNotSame(a, again)
        assertFalse(again.closed)
        // One build per start: the first run, then the rebuild after stopDebris.
        assertEquals(2, builds)
    }
}
