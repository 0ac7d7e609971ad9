/*
 * Keeps the single started Debris. start and stop are synchronized on this object, while load and
 * unload only go through get, so they fail before start.
 */
package co.ab180.airbridge.core.common.di

import java.io.IOException

internal object DebrisGlobalContext {
    private var debris: Debris? = null

    fun startDebris(declaration: DebrisApplication.() -> Unit): DebrisApplication =
        synchronized(this) {
            // The Debris is attached before the declaration runs, so a second startDebris throws
            // IllegalStateException before any modules are set.
            val application = DebrisApplication.init().also(::attachDebris)
            application.declaration()
            application
        }

    private fun attachDebris(application: DebrisApplication) {
        if (debris != null) {
            error("A Debris Application has already been started")
        }
        debris = application.debris
    }

    fun get(): Debris = debris ?: error("DebrisContext has not been started")

    fun loadDebrisModules(modules: List<DebrisModule>) = get().loadModules(modules)

    @Throws(IOException::class)
    fun stopDebris() = synchronized(this) {
        debris?.close()
        debris = null
    }

    @Throws(IOException::class)
    fun unloadDebrisModules(modules: List<DebrisModule>) = get().unloadModules(modules)
}
