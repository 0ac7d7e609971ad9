package com.unity3d.ads.core.domain.work

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.work.Configuration
import androidx.work.OverwritingInputMerger
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.domain.SendDiagnosticEvent
import com.unity3d.services.core.properties.ApplicationContextProvider

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Detects when WorkManager can't be used in the host app and reports it once as the
 * `native_workmanager_fallback` diagnostic. Checked, in order:
 *  1. A constructor that is instantiated by reflection has been stripped.
 *  2. The androidx.startup provider doesn't carry the WorkManager initializer, the
 *     application is no Configuration.Provider and WorkManager.getInstance fails.
 *  3. WorkManager classes can't be linked at all.
 *
 * Only active while the feature flag is on. The check runs at most once.
 */
class WorkManagerFallback(
    private val contextProvider: ApplicationContextProvider,
    private val sessionRepository: SessionRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val findStrippedConstructor: () -> String? = { Companion.findStrippedConstructor() },
    private val canGetWorkManager: (Context) -> Boolean = {
        runCatching { WorkManager.getInstance(it) }.isSuccess
    },
) {

    companion object {
        const val REASON_INITIALIZER_MISSING = "initializer_missing"
        const val REASON_CONSTRUCTOR_STRIPPED = "constructor_stripped"
        const val REASON_WORKMANAGER_MISSING = "workmanager_missing"
        const val REASON_ENQUEUE_FAILED = "enqueue_failed"

        private const val INITIALIZER_META_DATA = "androidx.work.WorkManagerInitializer"
        private const val STARTUP_PROVIDER = "androidx.startup.InitializationProvider"
        private const val STARTUP_META_DATA_VALUE = "androidx.startup"
        private const val DEBUG_PROVIDER_MISSING = "provider_missing"
        private const val DEBUG_INITIALIZER_REMOVED = "initializer_removed"
        private const val DEBUG_INITIALIZER_VALUE = "initializer_value:"

        // Constructors that are looked up by reflection at runtime, with their parameter types.
        private fun reflectedConstructors(): List<Pair<Class<*>, Array<Class<*>>>> = listOf(
            Pair(OverwritingInputMerger::class.java, emptyArray()),
            Pair(
                OperativeEventJob::class.java,
                arrayOf(Context::class.java, WorkerParameters::class.java),
            ),
            Pair(
                DiagnosticEventJob::class.java,
                arrayOf(Context::class.java, WorkerParameters::class.java),
            ),
        )

        /**
         * Returns the name of the first class whose declared constructor with the given
         * parameter types can't be found, or null if all of them are present.
         */
        internal fun findStrippedConstructor(
            constructors: List<Pair<Class<*>, Array<Class<*>>>> = reflectedConstructors(),
        ): String? {
            for ((clazz, parameters) in constructors) {
                // Any throwable here counts as stripped, not only NoSuchMethodException.
                if (runCatching { clazz.getDeclaredConstructor(*parameters) }.isFailure) {
                    return clazz.name
                }
            }
            return null
        }
    }

    // The detection result is cached after the first check (null means no failure).
    private var detectedFailure: Pair<String, String?>? = null
    @Volatile private var failureChecked = false
    private val failureCheckLock = Object()

    private val reported = AtomicBoolean(false)

    // Gives e.g. "java.lang.NoClassDefFoundError: msg", or just the class name when the message is
    // null.
    private fun describe(throwable: Throwable): String =
        listOfNotNull(throwable.javaClass.name, throwable.message).joinToString(": ")

    // Explains why the startup provider's meta-data doesn't register the WorkManager initializer.
    private fun describeInitializerProblem(startupMetaData: Result<Bundle?>): String? {
        // A missing provider yields provider_missing; any other read failure yields no debug text.
        startupMetaData.exceptionOrNull()?.let { throwable ->
            return if (throwable is PackageManager.NameNotFoundException) DEBUG_PROVIDER_MISSING else null
        }

        // A provider without meta-data means the initializer entry was removed.
        val metaData = startupMetaData.getOrNull() ?: return DEBUG_INITIALIZER_REMOVED
        // The initializer key is present but with a different value, which is reported as is, e.g.
        // "initializer_value:x".
        metaData.getString(INITIALIZER_META_DATA)?.let { return "$DEBUG_INITIALIZER_VALUE$it" }

        // Other entries still registered with androidx.startup are listed, sorted for stable
        // output, e.g. "initializer_removed:a,b".
        val removedStartupEntries = metaData
            .keySet()
            .filter { metaData.getString(it) == STARTUP_META_DATA_VALUE }
            .sorted()
        return if (removedStartupEntries.isEmpty()) {
            DEBUG_INITIALIZER_REMOVED
        } else {
            "initializer_removed:${removedStartupEntries.joinToString(",")}"
        }
    }

    private fun detectFailure(context: Context): Pair<String, String?>? {
        if (failureChecked) return detectedFailure
        return synchronized(failureCheckLock) {
            if (!failureChecked) {
                // If findFailure throws, the flag stays false and a later call checks again.
                detectedFailure = findFailure(context)
                // The flag is written only after detectedFailure, so a caller that sees it true on
                // the unlocked fast path also sees the stored result.
                failureChecked = true
            }
            detectedFailure
        }
    }

    private fun findConfigurationFailure(
        context: Context,
    ): Pair<String, String?>? {
        // A stripped constructor is checked first and takes priority over every other reason.
        this.findStrippedConstructor()?.let { return REASON_CONSTRUCTOR_STRIPPED to it }

        // WorkManager starts fine when the startup provider registers its initializer,
        // when the application provides a configuration, or when an instance can be obtained.
        val startupMetaData = runCatching { readStartupMetaData(context) }
        val platformMetaData = startupMetaData.getOrNull()
        // Only the exact value "androidx.startup" counts as registered; any other value falls
        // through to the next checks.
        if (platformMetaData?.getString(INITIALIZER_META_DATA) == STARTUP_META_DATA_VALUE) {
            return null
        }
        if (context.applicationContext is Configuration.Provider) {
            return null
        }
        // The instance is requested only when neither the startup entry nor a
        // Configuration.Provider is present.
        if (!canGetWorkManager(context)) {
            return REASON_INITIALIZER_MISSING to describeInitializerProblem(startupMetaData)
        }
        return null
    }

    private fun findFailure(
        context: Context,
    ): Pair<String, String?>? = try {
        // A LinkageError from any check, such as NoClassDefFoundError, becomes workmanager_missing
        // instead of propagating.
        findConfigurationFailure(context)
    } catch (e: LinkageError) {
        // WorkManager classes can't be linked.
        REASON_WORKMANAGER_MISSING to describe(e)
    }

    // Meta-data of the androidx.startup provider; throws NameNotFoundException when it is absent.
    private fun readStartupMetaData(context: Context): Bundle? {
        return context.packageManager.getProviderInfo(
            ComponentName(context.packageName, STARTUP_PROVIDER),
            PackageManager.GET_META_DATA,
        ).metaData
    }

    private fun report(reason: String, reasonDebug: String?) {
        // One report per instance across all reasons, enqueue failures included; later reports are
        // dropped even when the reason differs.
        if (!reported.compareAndSet(false, true)) return
        val parameters = buildMap {
            put("reason", reason)
            // reason_debug is omitted when absent.
            reasonDebug?.let { put("reason_debug", it) }
            // An unknown game id is sent as an empty string.
            put("game_id", sessionRepository.getGameId() ?: "")
        }
        sendDiagnosticEvent.invoke(
            eventName = "native_workmanager_fallback",
            eventParameters = parameters
        )
    }

    /**
     * True when WorkManager can't be used in this app while the feature flag is on;
     * the failure is reported the first time it is found.
     */
    fun isEnabled(): Boolean {
        val context = contextProvider.applicationContext
        // With the flag off or no context, nothing is detected or reported and false is returned.
        val failure = if (isFlagOn() && context != null) detectFailure(context) else null
        failure?.let { (reason, reasonDebug) -> report(reason, reasonDebug) }
        return failure != null
    }

    fun isFlagOn(): Boolean = sessionRepository.getFeatureFlags().workManagerFallbackEnabled

    /** Reports a failure to enqueue work. */
    fun reportEnqueueFailure(throwable: Throwable) {
        // This path does not check the feature flag or run detection.
        report(REASON_ENQUEUE_FAILED, describe(throwable))
    }
}
