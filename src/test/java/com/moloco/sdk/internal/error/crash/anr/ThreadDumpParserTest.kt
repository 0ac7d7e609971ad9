/*
 * Feeds ThreadDumpParser a text thread dump and checks the threads and frames it returns. Each
 * quoted header line starts a thread, and the "at" lines after it become that thread's frames,
 * each with class, method, file and an optional line number. Threads with no frames are left out,
 * and only the first "main" is marked as the main thread. The limits on secondary threads and on
 * frames per thread are covered, as is a read error partway through.
 */
package com.moloco.sdk.internal.error.crash.anr

import com.moloco.sdk.internal.error.crash.SdkCrashFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.BufferedReader
import java.io.IOException
import java.io.StringReader

class ThreadDumpParserTest {
    /**
     * The dump mixes frame forms. Native Method and Unknown Source give no file, SourceFile and
     * Y.java:-2 give a file with no line, and Ad.kt:42 gives both. Each "$" is written through a
     * template so that it stays literal.
     */
    private val dump = """
        ----- pid 123 at 2024-01-01 -----
        "main" prio=5 tid=1 Native
          | group="main" sCount=1
          at android.os.MessageQueue.nativePollOnce(Native Method)
          at a.B.${'$'}lambda${'$'}0(SourceFile)
          at com.moloco.sdk.Ad${'$'}Show.<init>(Ad.kt:42)
          at a.C.d(Unknown Source)
        "Worker" daemon prio=5 tid=12 Waiting
          at java.lang.Object.wait(Native Method)
        "idle" prio=5 tid=13 Blocked
        "pool-1" prio=5 tid=14 Runnable
          at x.Y.z(Y.java:-2)
        "main" prio=5 tid=20 Native
          at com.moloco.sdk.Z.z(Z.kt:1)
    """.trimIndent()

    private val parser = ThreadDumpParser()

    /**
     * The last argument rethrows read errors, so a failure in the fixed dump fails the test.
     * matchesKnownPrefix is the SDK frame test handed to the parser.
     */
    private fun parse(maxThreads: Int, frameLimit: Int = 8, reader: BufferedReader = BufferedReader(StringReader(dump))) =
        parser.parse(reader, maxThreads, frameLimit, SdkCrashFilter::matchesKnownPrefix) { throw it }

    @Test
    fun parsesHeadersFramesAndLocations() {
        val threads = parse(maxThreads = 5)
        // The frameless "idle" is dropped; a second "main" is only a secondary thread.
        assertEquals(listOf("main" to 1L, "Worker" to 12L, "pool-1" to 14L, "main" to 20L), threads.map { it.name to it.id })
        assertEquals(listOf(true, false, false, false), threads.map { it.isMain })
        val main = parser.findMainThread(threads)!!
        assertEquals(1L, main.id)
        assertEquals(
            listOf(
                listOf("android.os.MessageQueue", "nativePollOnce", null, null),
                listOf("a.B", "\$lambda\$0", "SourceFile", null),
                listOf("com.moloco.sdk.Ad\$Show", "<init>", "Ad.kt", 42),
                listOf("a.C", "d", null, null),
            ),
            main.frames.map { listOf(it.className, it.methodName, it.fileName, it.lineNumber) },
        )
        // A negative line number such as -2 is read as no line number.
        assertEquals("Y.java" to null, threads[2].frames.single().let { it.fileName to it.lineNumber })
        // Dropping the first and last threads removes both "main" entries, so no main thread is
        // found.
        assertNull(parser.findMainThread(threads.drop(1).dropLast(1)))
    }

    @Test
    fun limitsThreadsAndFrames() {
        // Main still matches an SDK frame past its frame limit; reading stops once the limits are met.
        val threads = parse(maxThreads = 1, frameLimit = 2)
        // Traced: main keeps 2 of its 4 frames. Worker then fills maxThreads = 1, and the rest of
        // the dump is not read.
        assertEquals(listOf("main", "Worker"), threads.map { it.name })
        assertTrue(threads[0].isMain)
        assertEquals(listOf("nativePollOnce", "\$lambda\$0"), threads[0].frames.map { it.methodName })
        // With no secondary threads allowed, reading stops after the main thread.
        assertEquals(listOf(1L), parse(maxThreads = 0).map { it.id })
    }

    @Test
    fun readErrorKeepsWhatWasRead() {
        // The first 9 lines end inside Worker, after its single frame, so the reader fails there.
        val lines = dump.lines().take(9).joinToString("\n")
        val failing = object : BufferedReader(StringReader(lines)) {
            // readLine throws where it would otherwise report the end of input.
            override fun readLine(): String? = super.readLine() ?: throw IOException("trace gone")
        }
        var error: IOException? = null
        // The error callback records the exception instead of rethrowing, and parse still returns
        // the threads read before the failure.
        val threads = parser.parse(failing, 5, 8, SdkCrashFilter::matchesKnownPrefix) { error = it }
        assertEquals("trace gone", error?.message)
        assertEquals(listOf("main", "Worker"), threads.map { it.name })
        assertEquals(1, threads[1].frames.size)
    }
}
