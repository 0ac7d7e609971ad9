package com.moloco.sdk.internal.error.crash.anr

import android.content.Context
import android.content.SharedPreferences

/** SharedPreferences-backed watermark store. */
internal class SharedPrefsWatermarkStore(private val context: Context) : WatermarkStore {
    /**
     * 0 when never written, so the first scan admits every record within the age cutoff.
     */
    override fun watermark(): Long = prefs().getLong(KEY, 0L)

    // Written with commit(). Monotonic: a smaller value never replaces the
    // stored one.
    override fun setWatermark(value: Long) {
        // commit() writes synchronously, so the watermark is stored before the next record is
        // handled.
        if (value > watermark()) prefs().edit().putLong(KEY, value).commit()
    }

    private fun prefs(): SharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    private companion object {
        const val PREFS_FILE = "moloco_crash_reporting"
        const val KEY = "anr_watermark_ms"
    }
}
