/*
 * Tests reading process exit records through Robolectric's ActivityManager shadow, and the stored
 * watermark. Two records are seeded: a crash, and a foreground ANR with a description and a trace.
 * AnrExitInfoSource is expected to return them newest first, cap the count at the requested
 * maximum, expose the trace stream, and return nothing when the reported API level is below 30.
 * SharedPrefsWatermarkStore is expected to start at 0 and to ignore any value lower than the one
 * stored.
 */
package com.moloco.sdk.internal.error.crash.anr

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder

@RunWith(RobolectricTestRunner::class)
class AnrExitInfoSourceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun readsExitRecordsFromActivityManager() {
        val am = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        am.addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setReason(ApplicationExitInfo.REASON_CRASH).setTimestamp(1_000L).build(),
        )
        am.addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_ANR)
                .setTimestamp(2_000L)
                .setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                .setDescription("Input dispatching timed out")
                .setTraceInputStream("\"main\" prio=5 tid=1 Native".byteInputStream())
                .build(),
        )
        val infos = AnrExitInfoSource(app).getExitInfos(5)
        // Expected newest first: timestamp 2000 comes ahead of 1000 even though it was added
        // second.
        assertEquals(listOf(ApplicationExitInfo.REASON_ANR to 2_000L, ApplicationExitInfo.REASON_CRASH to 1_000L), infos.map { it.reason to it.timestamp })
        val anr = infos[0]
        assertEquals(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND, anr.importance)
        assertEquals("Input dispatching timed out", anr.description)
        assertEquals("\"main\" prio=5 tid=1 Native", anr.openTraceStream()!!.bufferedReader().readText())
        // The argument caps the list: asking for 1 of the 2 records returns one.
        assertEquals(1, AnrExitInfoSource(app).getExitInfos(1).size)
        // Below API 30 the records are not asked for.
        assertTrue(AnrExitInfoSource(app) { 29 }.getExitInfos(5).isEmpty())
    }

    @Test
    fun watermarkStartsAtZeroAndOnlyMovesForward() {
        val store = SharedPrefsWatermarkStore(app)
        assertEquals(0L, store.watermark())
        store.setWatermark(2_000L)
        store.setWatermark(1_000L)
        // A fresh store on the same app reads 2000 back. This shows the value persists and that
        // the lower 1000 did not replace it.
        assertEquals(2_000L, SharedPrefsWatermarkStore(app).watermark())
        store.setWatermark(3_000L)
        assertEquals(3_000L, store.watermark())
    }
}
