/*
 * Converts the OS's persisted process exit records into AppExitInfoSource.ExitInfo values. Below
 * API 30, or on any failure, the result is an empty list. Each record's trace stream is opened
 * only when openTraceStream is invoked.
 */
package com.moloco.sdk.internal.error.crash.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Build

/**
 * Reads process exit records the OS has already persisted (`API 30+, ActivityManager.getHistoricalProcessExitReasons`)
 */
internal class AnrExitInfoSource(
    private val context: Context,
    private val sdkIntProvider: () -> Int = { Build.VERSION.SDK_INT },
) : AppExitInfoSource {

    override fun getExitInfos(maxCount: Int): List<AppExitInfoSource.ExitInfo> {
        // getHistoricalProcessExitReasons exists only from API 30 (R); the level comes from
        // sdkIntProvider, so the constructor can supply it.
        if (sdkIntProvider() < Build.VERSION_CODES.R) return emptyList()
        return try {
            historicalExitReasons(maxCount)
        } catch (t: Throwable) {
            emptyList() // never throw. best effort
        }
    }

    fun historicalExitReasons(maxCount: Int): List<AppExitInfoSource.ExitInfo> {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return emptyList()
        // A null package name and pid 0 request the calling package's records for all processes,
        // capped at maxCount.
        return am.getHistoricalProcessExitReasons(null, 0, maxCount).map { info ->
            AppExitInfoSource.ExitInfo(
                reason = info.reason,
                timestamp = info.timestamp,
                importance = info.importance,
                description = info.description,
                openTraceStream = {
                    try {
                        // A failure to read the trace yields null instead of escaping the lambda.
                        info.traceInputStream
                    } catch (_: Throwable) {
                        null
                    }
                },
            )
        }
    }
}
