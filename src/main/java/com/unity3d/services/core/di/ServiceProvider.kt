/*
 * Hands out one instance per type and name pair, built lazily by a fixed factory table. The
 * factories read the Application or context from ClientProperties, so those must be set before the
 * first getService for a type.
 */
package com.unity3d.services.core.di

import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.services.core.properties.ClientProperties
import java.util.concurrent.ConcurrentHashMap

/**
 * Registry of single instances by type and name, built on first use from the app that startup set
 * in [ClientProperties].
 */
object ServiceProvider {
    private val factories: Map<Class<*>, () -> Any> = mapOf(
        CurrentActivityDataSource::class.java to {
            CurrentActivityDataSource(checkNotNull(ClientProperties.getApplication()))
        },
        OrientationRepository::class.java to {
            OrientationRepository(checkNotNull(ClientProperties.applicationContext))
        },
    )

    private val instances = ConcurrentHashMap<Pair<Class<*>, String>, Any>()

    inline fun <reified T : Any> getService(name: String): T = getService(T::class.java, name)

    fun <T : Any> getService(type: Class<T>, name: String): T {
        // A type missing from the table throws IllegalStateException.
        val factory = factories[type] ?: error("No service of type ${type.name}")
        // computeIfAbsent runs the factory once per key, so two names for one type give two
        // separate instances. A factory that throws, such as checkNotNull on an unset app, stores
        // nothing, and the next call tries again.
        return type.cast(instances.computeIfAbsent(type to name) { factory() })
    }
}
