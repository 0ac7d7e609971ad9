package com.moloco.sdk.internal.error.crash.anr

import java.io.BufferedReader
import java.io.IOException

/**
 * Parses an ANR thread dump into threads with their stack frames and finds the main thread.
 */
internal class ThreadDumpParser {


    class StackFrame(
        val className: String,
        val methodName: String,
        val fileName: String?,
        val lineNumber: Int?,
    )

    class ThreadInfo(
        val name: String,
        val id: Long,
        private val state: String,
        val frames: List<StackFrame>,
        val isMain: Boolean,
    )

    /** Returns the first thread named "main", if any. */
    fun findMainThread(threads: List<ThreadInfo>): ThreadInfo? =
        threads.firstOrNull { it.name == "main" }

    /**
     * A header line starts a thread, and the frame lines after it belong to that thread until the
     * next header. With maxThreads null, every thread is kept with all its frames. Otherwise only
     * the first main thread and up to maxThreads secondary threads that have frames are kept.
     */
    internal fun parseLines(
        lines: Sequence<String>,
        maxThreads: Int?,
        frameLimit: Int,
        frameMatcher: (String) -> Boolean,
        onReadError: (IOException) -> Unit,
    ): List<ThreadInfo> {
        val threads = mutableListOf<ThreadInfo>()
        var current: MatchResult? = null
        var curFrames = ArrayList<StackFrame>()
        var curBudget = Int.MAX_VALUE
        var inMain = false
        var matched = false
        var mainSeen = false
        var secondaryCount = 0

        fun flush() {
            current?.let { r ->
                val thread = ThreadInfo(
                    name = r.groupValues[1],
                    id = r.groupValues[2].toLongOrNull() ?: -1L,
                    state = r.groupValues[3],
                    frames = curFrames,
                    isMain = matched,
                )
                when {
                    // With maxThreads null, threads without frames are kept as well.
                    maxThreads == null -> threads.add(thread)           // keep all
                    // A later thread named main falls through and is treated as a secondary.
                    thread.name == "main" && !mainSeen -> {             // keep the first main thread
                        mainSeen = true
                        threads.add(thread)
                    }
                    // Secondary thread with frames: keep strictly up to maxThreads secondaries.
                    thread.frames.isNotEmpty() && secondaryCount < maxThreads -> {
                        secondaryCount++
                        threads.add(thread)
                    }
                }
            }
            current = null
            curFrames = ArrayList()
            matched = false
            inMain = false
        }

        try {
            for (line in lines) {
                threadHeaderPattern.find(line)?.let { match ->
                    flush()
                    // Once the main thread is captured and maxThreads secondaries are kept,
                    // we have everything; stop reading.
                    if (maxThreads != null && mainSeen && secondaryCount >= maxThreads) return threads
                    current = match
                    inMain = match.groupValues[1] == "main" && !mainSeen // only first main wins
                    // Frame budget for this thread: unlimited when keeping all threads,
                    // frameLimit for threads that may still be reported, none otherwise.
                    curBudget = when {
                        maxThreads == null -> Int.MAX_VALUE
                        // For example, with maxThreads 2 and frameLimit 8, main and the first two
                        // secondaries get up to 8 frames each. Later threads get a budget of 0,
                        // record no frames and are dropped at flush.
                        inMain || secondaryCount < maxThreads -> frameLimit
                        else -> 0
                    }
                    continue
                }
                if (current == null) continue
                // Past its budget, only the main thread's frames are still matched against
                // frameMatcher; they are not recorded. Other threads are skipped.
                if (curFrames.size >= curBudget && !inMain) continue

                val f = framePattern.find(line) ?: continue
                // matched becomes isMain for this thread. It can only be set on the first main
                // thread.
                if (inMain && !matched && frameMatcher(f.groupValues[1])) matched = true // main frame matched anywhere
                if (curFrames.size >= curBudget) continue // matched, but over budget: not recorded
                val loc = f.groupValues[3]
                val locMatch = locationPattern.find(loc)
                curFrames.add(
                    StackFrame(
                        className = f.groupValues[1],
                        methodName = f.groupValues[2],
                        fileName = locMatch?.groupValues?.get(1) ?: loc.takeIf {
                            it.isNotBlank() && it != "Native Method" && it != "Unknown Source"
                        },
                        lineNumber = locMatch?.groupValues?.get(2)?.toIntOrNull()?.takeIf { it >= 0 },
                    ),
                )
            }
        } catch (e: IOException) {
            // An IOException stops reading, but the threads parsed so far are still returned.
            onReadError(e)
        }
        // The last thread has no following header, so it is flushed here.
        flush()
        return threads
    }

    fun parse(
        reader: BufferedReader,
        maxThreads: Int,
        frameLimit: Int,
        frameMatcher: (String) -> Boolean,
        onReadError: (IOException) -> Unit,
    ): List<ThreadInfo> = parseLines(reader.lineSequence(), maxThreads, frameLimit, frameMatcher, onReadError)

    internal companion object {
        // Groups are name, tid and state, e.g. "main" prio=5 tid=1 Native.
        private val threadHeaderPattern =
            Regex("""^"(.+)"(?: daemon)? prio=\d+ tid=(\d+) (\S+)""")

        // e.g. "	at android.os.MessageQueue.nativePollOnce(Native Method)"
        private val framePattern =
            Regex("""^\s+at\s+([\w.${'$'}]+)\.([\w${'$'}<>-]+)\((.*)\)\s*$""")

        // frame location -> "filename:line"
        private val locationPattern = Regex("""^(.+):(-?\d+)$""")
    }
}
