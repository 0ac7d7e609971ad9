@file:JvmName("CapabilitiesCheckerKt")

package com.unity3d.ads.core.domain.capability

/**
 * Returns `true` if [className] can be loaded by the class loader that
 * loaded [CapabilitiesChecker]. Uses `Class.forName` with
 * `initialize = false` so static initializers don't run as a side
 * effect of the probe.
 */
fun isClassResolvable(className: String): Boolean = runCatching {
    // runCatching turns any Throwable, including NoClassDefFoundError or another LinkageError,
    // into false.
    Class.forName(className, false, CapabilitiesChecker::class.java.classLoader)
}.isSuccess
