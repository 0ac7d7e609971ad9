package com.moloco.sdk.internal.error.crash.anr

import java.io.InputStream

/** Source of the app's historical process exit records. */
internal interface AppExitInfoSource {
    /**
     * Returns no more than maxCount records.
     */
    fun getExitInfos(maxCount: Int): List<ExitInfo>

    /**
     * timestamp is compared with System.currentTimeMillis and divided by 1000, so it is in epoch
     * milliseconds.
     */
    class ExitInfo(
        val reason: Int,
        val timestamp: Long,
        val importance: Int,
        val description: String?,
        // Opens the ANR trace text, or returns null. Closing the stream is the
        // caller's job.
        val openTraceStream: () -> InputStream?,
    )
}
