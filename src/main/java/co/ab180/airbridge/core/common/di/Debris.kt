/*
 * Wraps one DebrisScope and forwards every lookup and module change to it; DebrisGlobalContext
 * holds one of these while Debris is started.
 */
package co.ab180.airbridge.core.common.di

import java.io.Closeable
import java.io.IOException

internal class Debris : Closeable {
    val scope = DebrisScope()

    inline fun <reified T : Any> get(qualifier: Qualifier? = null): T {
        return scope.get(T::class.java, qualifier)
    }

    /**
     * runCatching turns any failure into null, whether a missing definition or an exception thrown
     * by the bean's own definition.
     */
    inline fun <reified T : Any> getOrNull(qualifier: Qualifier? = null): T? {
        return runCatching {
            scope.get(T::class.java, qualifier)
        }.getOrNull()
    }

    fun <T : Any> get(clazz: Class<T>, qualifier: Qualifier? = null): T {
        return scope.get(clazz, qualifier)
    }

    fun <T : Any> getOrNull(clazz: Class<T>, qualifier: Qualifier? = null): T? {
        return runCatching {
            get(clazz, qualifier)
        }.getOrNull()
    }

    override fun close() {
        scope.close()
    }

    fun loadModule(module: DebrisModule) {
        scope.loadModules(listOf(module))
    }

    fun loadModules(modules: List<DebrisModule>) {
        scope.loadModules(modules)
    }

    /**
     * Replaces all loaded modules, whereas loadModules appends to them.
     */
    fun modules(modules: List<DebrisModule>) {
        scope.modules(modules)
    }

    /**
     * Closes the module's beans before removing it, so loading it again rebuilds their instances.
     */
    @Throws(IOException::class)
    fun unloadModule(module: DebrisModule) {
        scope.unloadModules(listOf(module))
    }

    @Throws(IOException::class)
    fun unloadModules(modules: List<DebrisModule>) {
        scope.unloadModules(modules)
    }
}
