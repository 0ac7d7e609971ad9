/*
 * Reports capabilities related to WorkManager. Two come from class lookups through the injectable
 * predicate. The third comes from asking PackageManager whether the startup provider is declared
 * in the app's own package. invoke runs the three checks in a fixed order and appends each one
 * that passes.
 */
package com.unity3d.ads.core.domain.capability

import android.content.ComponentName
import com.unity3d.services.core.properties.ApplicationContextProvider
import messages.CapabilitiesProto.Capabilities.Capability as ProtoCapability

/**
 * Probes whether WorkManager is available in the host process at
 * runtime. Three capabilities:
 *
 * - [ProtoCapability.CAPABILITY_WORK_MANAGER] — `androidx.work.WorkManager`
 *     resolves.
 * - [ProtoCapability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL] —
 *     `androidx.work.impl.WorkDatabase_Impl` resolves.
 * - [ProtoCapability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER] —
 *     `androidx.startup.InitializationProvider` is registered as a
 *     provider of the application's package, queried through
 *     `PackageManager`.
 */
class WorkManagerCapabilitiesChecker(
    private val contextProvider: ApplicationContextProvider,
    private val isClassPresent: (String) -> Boolean = ::isClassResolvable,
) : CapabilitiesChecker {

    /**
     * The checks are independent, so any subset may be reported. For example, if WorkManager
     * resolves but WorkDatabase_Impl does not, the result holds CAPABILITY_WORK_MANAGER plus the
     * startup capability only if the provider is registered.
     */
    override fun invoke(): List<ProtoCapability> = buildList {
        if (isClassPresent(WORK_MANAGER)) {
            add(ProtoCapability.CAPABILITY_WORK_MANAGER)
        }
        if (isClassPresent(WORK_DATABASE_IMPL)) {
            add(ProtoCapability.CAPABILITY_WORK_MANAGER_DATABASE_IMPL)
        }
        if (isStartupProviderRegistered()) {
            add(ProtoCapability.CAPABILITY_ANDROIDX_STARTUP_PROVIDER)
        }
    }

    /**
     * Returns false when no application context is available yet. getProviderInfo throws
     * NameNotFoundException for an undeclared component, and runCatching turns that into false.
     */
    private fun isStartupProviderRegistered(): Boolean {
        val context = contextProvider.applicationContext ?: return false
        return runCatching {
            context.packageManager.getProviderInfo(
                ComponentName(context.packageName, STARTUP_PROVIDER_CLASS),
                NO_MATCH_FLAGS,
            )
        }.isSuccess
    }

    companion object {
        /**
         * Zero passes no extra PackageManager query flags.
         */
        private const val NO_MATCH_FLAGS = 0
        const val WORK_MANAGER = "androidx.work.WorkManager"
        const val WORK_DATABASE_IMPL = "androidx.work.impl.WorkDatabase_Impl"
        const val STARTUP_PROVIDER_CLASS = "androidx.startup.InitializationProvider"
    }
}
