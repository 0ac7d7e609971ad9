/*
 * Lazy wrapper that starts caching only once an application context exists. Earlier reads compute
 * a fresh value and keep nothing.
 */
package com.unity3d.services.core.properties

internal class ContextGatedLazy<T>(
    private val contextProvider: ApplicationContextProvider,
    private val initializer: () -> T
) : Lazy<T> {
    private val cached = lazy(initializer)

    override val value: T
        get() = when {
            // Once cached, the value is kept even if the context later reads as null.
            cached.isInitialized() -> cached.value
            contextProvider.applicationContext == null -> initializer()
            else -> cached.value
        }

    override fun isInitialized(): Boolean = cached.isInitialized()
}
