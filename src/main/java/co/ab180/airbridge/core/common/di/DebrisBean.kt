/*
 * Holds one lazily created instance for a type and an optional qualifier; DebrisScope matches it
 * with find and then takes the instance from get.
 */
package co.ab180.airbridge.core.common.di

import java.io.Closeable

internal class DebrisBean<T>(
    private val clazz: Class<*>,
    private val definition: DebrisScope.() -> T,
    private val qualifier: Qualifier? = null,
    private val primaryType: String = clazz.name,
) : Closeable {
    private var value: T? = null

    override fun close() {
        if (value is AutoCloseable) {
            (value as AutoCloseable).close()
        }
        // Clearing lets a later get run the definition again.
        value = null
    }

    fun find(type: String, qualifier: Qualifier?): Boolean {
        // A lookup with no qualifier matches only a bean with no qualifier, and the reverse holds
        // too.
        return (type == primaryType) && (this.qualifier?.value == qualifier?.value)
    }

    // Creates the instance on first use and caches it.
    fun get(scope: DebrisScope): T? {
        synchronized(definition) {
            if (value == null) {
                value = definition.invoke(scope)
            }
        }
        return value
    }
}
