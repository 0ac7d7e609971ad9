/*
 * Scans the app's past process exit records for ANRs, turns each new main-thread ANR into a crash
 * report and hands it to the repository. reportAnrs wraps scanExitInfos so that no failure reaches
 * the caller. scanExitInfos filters and orders the records, calls buildReport for each one,
 * persists up to a per-scan cap and moves the stored watermark past every record it finishes, so
 * later scans skip it. buildReport parses the trace, requires a main thread and fills the report
 * from the caller's metadata. buildStackTrace and selectThreads keep frames and threads within the
 * limits that tunables supplies.
 */
package com.moloco.sdk.internal.error.crash.anr

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.error.crash.CrashConfig
import com.moloco.sdk.internal.error.crash.CrashMetrics
import com.moloco.sdk.internal.error.crash.ExceptionMessages
import com.moloco.sdk.internal.error.crash.SdkCrashFilter
import com.moloco.sdk.internal.error.crash.data.CrashRepository
import com.moloco.sdk.internal.error.crash.data.PersistResult
import com.moloco.sdk.internal.error.crash.model.CrashFormatter
import com.moloco.sdk.internal.error.crash.model.CrashInfo
import com.moloco.sdk.internal.error.crash.model.CrashMetadata
import com.moloco.sdk.internal.error.crash.model.CrashReport
import com.moloco.sdk.internal.error.crash.model.DeviceInfo
import com.moloco.sdk.internal.error.crash.model.ExceptionInfo
import com.moloco.sdk.internal.error.crash.model.ExceptionList
import com.moloco.sdk.internal.error.crash.model.ExceptionMechanism
import com.moloco.sdk.internal.error.crash.model.OsInfo
import com.moloco.sdk.internal.error.crash.model.ProcessInfo
import com.moloco.sdk.internal.error.crash.model.Session
import com.moloco.sdk.internal.error.crash.model.StackFrameReport
import com.moloco.sdk.internal.error.crash.model.StackTrace
import com.moloco.sdk.internal.error.crash.model.SystemInfo
import com.moloco.sdk.internal.error.crash.model.Tag
import com.moloco.sdk.internal.error.crash.model.Tags
import com.moloco.sdk.internal.error.crash.model.ThreadList
import com.moloco.sdk.internal.error.crash.model.ThreadReport
import com.moloco.sdk.internal.error.crash.model.AppInfo

/** Reports ANRs found in the app's process exit records as crash reports. */
internal class AppExitInfoAnrReporter(
    private val exitInfoSource: AppExitInfoSource,
    private val watermarkStore: WatermarkStore,
    private val traceParser: ThreadDumpParser,
    private val repository: CrashRepository,
    private val metrics: CrashMetrics,
    private val nowMillis: () -> Long = System::currentTimeMillis,
    // Supplies the scan's limits.
    private val tunables: () -> CrashConfig = { CrashConfig.defaults() },
) {
    // Summary of the last scan.
    @Volatile
    internal var lastStatus: String? = null

    // Run one scan. Never throws: a failure is logged and counted, never
    // propagated. Returns how many reports were persisted.
    fun reportAnrs(
        metadata: CrashMetadata,
        reportingUrl: String,
        onPersisted: (hashOrigin: String?, reportId: String) -> Unit,
    ): Int = try {
        scanExitInfos(metadata, reportingUrl, onPersisted)
    } catch (t: Throwable) {
        // Errors are caught as well, so nothing escapes to the caller.
        MolocoLogger.error(TAG, "ANR scan failed", t)
        // Only the class name is kept, e.g. "failed: IllegalStateException". The watermark is not
        // moved here, so records finished before the failure stay skipped, and the failing record
        // and later ones are tried again on the next scan.
        lastStatus = "failed: ${t::class.java.simpleName}"
        metrics.recordError("anr_reporter")
        // Returns 0 even when some reports were persisted before the failure.
        0
    }

    private fun scanExitInfos(
        metadata: CrashMetadata,
        reportingUrl: String,
        onPersisted: (hashOrigin: String?, reportId: String) -> Unit,
    ): Int {
        // Read once, so every record in this scan uses the same age cutoff and the same persist
        // time.
        val now = nowMillis()
        // Holds the timestamp of the newest record already handled, or 0 when never set, so a
        // first scan considers every ANR inside the age window.
        val lastSeen = watermarkStore.watermark()
        // The comparison with the watermark is strict, so a record whose timestamp equals it is
        // skipped. Records are handled oldest first because the watermark only grows: when the
        // loop stops early, only newer records are left, and they stay above the watermark for the
        // next scan.
        val candidates = exitInfoSource.getExitInfos(GET_EXIT_INFOS_LIMIT)
            .filter { it.reason == ApplicationExitInfo.REASON_ANR }
            .filter { it.timestamp > lastSeen } // only ANRs not seen before
            .filter { it.timestamp > now - ANR_MAX_AGE_MS } // drop old ones
            .sortedWith(compareBy { it.timestamp }) // oldest first

        // Returning here leaves the watermark unchanged.
        if (candidates.isEmpty()) {
            lastStatus = "found=0 persisted=0"
            return 0
        }

        var persisted = 0
        for (info in candidates) {
            // An Exception is kept so the loop can log it and move on. An Error stops the scan,
            // but the watermark still moves past this record, so that record is never tried again.
            val (report, error) = try {
                buildReport(info, metadata) to null
            } catch (e: Exception) {
                null to e
            } catch (e: Error) {
                MolocoLogger.error(TAG, "ANR scan stopped", e)
                metrics.recordError("anr_trace_error")
                watermarkStore.setWatermark(info.timestamp)
                break
            }
            when {
                // A record with an unreadable trace is counted, and the watermark still moves past
                // it below.
                error != null -> {
                    MolocoLogger.error(TAG, "ANR trace unreadable", error)
                    metrics.recordError("anr_trace")
                }
                // When buildReport returns null (no trace, or no main thread), neither branch runs
                // and the record is passed over without any metric.
                report != null -> {
                    metrics.recordAnrDetected()
                    // The cap is read again for each record. Past the cap, ANRs are counted as
                    // detected but not persisted, and the watermark still moves past them. With a
                    // cap of 2 and three new ANRs, the third is never reported.
                    if (persisted < tunables().maxReportsPerScan) {
                        when (val r = repository.persist(
                            report,
                            metadata.appVersion,
                            reportingUrl,
                            now,
                        )) {
                            is PersistResult.Persisted -> {
                                // The repository's id is passed as hashOrigin and the report's
                                // eventId as reportId.
                                onPersisted(r.id, report.eventId)
                                persisted++
                            }
                            // An oversized report is dropped for good, because the watermark
                            // advances after this.
                            PersistResult.TooLarge -> metrics.recordError("anr_too_large")
                            // This break leaves the for loop before the watermark update, so this
                            // record and all newer ones are retried on the next scan.
                            PersistResult.Rejected -> break
                        }
                    }
                }
            }
            // Advance past this record whether or not a report was persisted.
            watermarkStore.setWatermark(info.timestamp)
        }

        // found counts every candidate, including any not reached after a break.
        lastStatus = "found=${candidates.size} persisted=$persisted"
        return persisted
    }

    // Build the report for one ANR record, or null when there is no trace or no
    // usable main thread.
    internal fun buildReport(
        exitInfo: AppExitInfoSource.ExitInfo,
        metadata: CrashMetadata,
    ): CrashReport? {
        // The reader is closed once parsing ends.
        val threads = exitInfo.openTraceStream()?.let { stream ->
            stream.bufferedReader().use { reader ->
                traceParser.parse(
                    reader,
                    maxThreads = tunables().maxThreads - 1,
                    frameLimit = tunables().maxFrameDepth,
                    frameMatcher = SdkCrashFilter::matchesKnownPrefix,
                    // A truncated trace still reports the threads read so far.
                    onReadError = { e ->
                        MolocoLogger.warn(TAG, "ANR trace truncated — reporting the threads read so far", e)
                        metrics.recordError("anr_trace")
                    },
                )
            }
        } ?: return null
        // Both the lookup and the isMain flag must succeed. Otherwise the caller gets null and
        // only advances the watermark.
        val mainThread = traceParser.findMainThread(threads) ?: return null
        if (!mainThread.isMain) return null // not a main-thread ANR

        // Both the start and end of the crash window are set to this one formatted exit time.
        val crashWindow = CrashFormatter.formatTimestamp(exitInfo.timestamp)
        val mainStackTrace = buildStackTrace(mainThread)
        val eventId = CrashFormatter.newId()
        // Integer division truncates, e.g. 12345678 ms becomes 12345 s.
        val occurredAtSec = exitInfo.timestamp / 1000 // the ANR's occurrence time (seconds)

        // The device id and device name come from fresh ids each time, so they differ from report
        // to report. deviceName is the last 16 characters of a second new id.
        return CrashReport(
            eventId = eventId,
            tookAtSec = occurredAtSec,
            crashId = metadata.crashId,
            session = Session(crashReportId = metadata.crashId),
            exceptions = ExceptionList(
                listOf(
                    ExceptionInfo(
                        exceptionType = ANR_EXCEPTION_TYPE,
                        message = ExceptionMessages.sanitize(exitInfo.description ?: ANR_DEFAULT_MESSAGE),
                        crashAttrId = mainThread.id,
                        mechanism = ExceptionMechanism(type = ANR_MECHANISM_TYPE, handled = false),
                        stackTrace = mainStackTrace,
                    ),
                ),
            ),
            threadList = ThreadList(
                selectThreads(mainThread, threads).map { thread ->
                    ThreadReport(
                        id = thread.id,
                        main = thread === mainThread,
                        name = thread.name,
                        // The main thread's trace is built once and reused.
                        stackTrace = if (thread === mainThread) mainStackTrace else buildStackTrace(thread),
                    )
                },
            ),
            customTags = metadata.customTag
                ?.takeIf { it.isNotBlank() }
                ?.let { Tags(listOf(Tag(value = it))) },
            crashInfo = CrashInfo(
                app = AppInfo(
                    bundleId = metadata.bundleId,
                    appName = metadata.appName,
                    appVersion = metadata.appVersion,
                    operatingSystem = metadata.operatingSystem,
                    deviceCategory = metadata.deviceCategory,
                ),
                system = SystemInfo(
                    totalStorage = metadata.totalStorage,
                    freeStorage = metadata.freeStorage,
                    availableMemory = metadata.availableMemory,
                    totalMemory = metadata.totalMemory,
                    limitMemory = metadata.limitMemory,
                    usedMemory = metadata.usedMemory,
                    lowMemory = metadata.lowMemory,
                ),
                os = OsInfo(
                    version = metadata.osVersion,
                    rawVersion = metadata.rawOsVersion,
                    patchLevel = metadata.osPatchLevel,
                ),
                process = ProcessInfo(
                    processName = metadata.processName,
                ),
                device = DeviceInfo(
                    id = CrashFormatter.newId(),
                    deviceName = CrashFormatter.newId().takeLast(16),
                ),
            ),
            tags = linkedMapOf(
                "platform" to "android",
                "OS" to "Android ${metadata.osVersion}",
                "App" to metadata.appName,
                "AppVersion" to metadata.appVersion,
                "BundleID" to metadata.bundleId,
                "appVersionMismatch" to "false",
            ),
            extraContext = buildMap<String, Any?> {
                // idfa is added whenever it is non-null, even if blank. idfv is added only when it
                // is not blank.
                metadata.idfa?.let { put("idfa", it) }
                metadata.idfv?.takeIf { it.isNotBlank() }?.let { put("idfv", it) }
                put("regionFormat", metadata.regionFormat)
                put("lowPowerModeEnabled", metadata.lowPowerModeEnabled)
                put("pid", metadata.pid)
                put("crashWindowBegin", crashWindow)
                put("crashWindowEnd", crashWindow)
                // In ActivityManager, lower importance values mean a more prominent process. Any
                // value at or below IMPORTANCE_FOREGROUND is reported as "true".
                put(
                    "anrForeground",
                    (exitInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND).toString(),
                )
            },
        )
    }

    // Frames are cut before being reversed. With 50 frames and a depth limit of 30, frames 0 to 29
    // are kept and emitted from 29 down to 0, so the first frame ends up last.
    private fun buildStackTrace(thread: ThreadDumpParser.ThreadInfo): StackTrace =
        StackTrace(
            // The first maxFrameDepth frames, in reverse order.
            thread.frames
                .take(tunables().maxFrameDepth)
                .asReversed()
                .map { frame ->
                    StackFrameReport(
                        methodName = frame.methodName,
                        className = frame.className,
                        fileName = frame.fileName,
                        lineNumber = frame.lineNumber,
                        moloco = SdkCrashFilter.matchesKnownPrefix(frame.className),
                    )
                },
        )

    // Pick the payload's threads: main first, then the other threads that have
    // frames, at most maxThreads, stopping once the summed depth would exceed
    // maxTotalFrames.
    private fun selectThreads(
        main: ThreadDumpParser.ThreadInfo,
        all: List<ThreadDumpParser.ThreadInfo>,
    ): List<ThreadDumpParser.ThreadInfo> {
        val config = tunables()
        // The main thread always comes first and is kept even when it has no frames. Other threads
        // without frames are dropped before the maxThreads limit is applied.
        val candidates = (listOf(main) + all.filter { it !== main && it.frames.isNotEmpty() })
            .take(config.maxThreads)
        val selected = mutableListOf<ThreadDumpParser.ThreadInfo>()
        var frameCount = 0
        for (thread in candidates) {
            val depth = minOf(thread.frames.size, config.maxFrameDepth)
            // The main thread is never cut by the total. Example with a depth limit of 30 and a
            // total of 64: main has 40 frames and counts as 30, the next thread adds 25 for a
            // total of 55, and a thread with 10 frames would make 65, so the loop stops. Later,
            // smaller threads are not considered.
            if (thread !== main && frameCount + depth > config.maxTotalFrames) break
            selected += thread
            frameCount += depth
        }
        return selected
    }

    private companion object {
        const val TAG = "AppExitInfoAnrReporter"
        const val ANR_EXCEPTION_TYPE = "ApplicationNotResponding"
        const val ANR_MECHANISM_TYPE = "AppExitInfo"
        const val ANR_DEFAULT_MESSAGE = "Application Not Responding"
        /**
         * At most this many records are requested per scan. ANRs beyond what the source returns
         * are not seen in that scan.
         */
        const val GET_EXIT_INFOS_LIMIT = 16
        // Exit records older than this are ignored.
        const val ANR_MAX_AGE_MS = 90L * 24 * 60 * 60 * 1000
    }
}
