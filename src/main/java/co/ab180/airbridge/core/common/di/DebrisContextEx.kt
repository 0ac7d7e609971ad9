/*
 * Top-level shorthands that forward to DebrisGlobalContext and take either one module or a list.
 */
package co.ab180.airbridge.core.common.di

import java.io.IOException

@DebrisApplicationDslMarker
internal fun startDebris(declaration: DebrisApplication.() -> Unit) =
    DebrisGlobalContext.startDebris(declaration)

/**
 * Closes every loaded bean and clears the context, after which startDebris may run again.
 */
@DebrisApplicationDslMarker
@Throws(IOException::class)
internal fun stopDebris() = DebrisGlobalContext.stopDebris()

internal fun loadDebrisModules(module: DebrisModule) = DebrisGlobalContext.loadDebrisModules(listOf(module))

/**
 * Unloading closes the module's beans even if the module was never loaded.
 */
@Throws(IOException::class)
internal fun unloadDebrisModules(module: DebrisModule) = DebrisGlobalContext.unloadDebrisModules(listOf(module))

internal fun loadDebrisModules(modules: List<DebrisModule>) = DebrisGlobalContext.loadDebrisModules(modules)

@Throws(IOException::class)
internal fun unloadDebrisModules(modules: List<DebrisModule>) = DebrisGlobalContext.unloadDebrisModules(modules)
