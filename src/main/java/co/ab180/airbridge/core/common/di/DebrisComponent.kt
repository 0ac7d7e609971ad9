/*
 * Static access to the started Debris. get resolves at once and fails if Debris is not started,
 * while inject waits to look up until the Lazy is first read.
 */
package co.ab180.airbridge.core.common.di

import kotlin.LazyThreadSafetyMode

internal object DebrisComponent {
    @DebrisDslMarker
    @JvmStatic
    fun <T : Any> get(clazz: Class<T>, qualifier: Qualifier? = null): T {
        return DebrisGlobalContext.get().get(clazz, qualifier)
    }

    @DebrisDslMarker
    @JvmStatic
    fun <T : Any> inject(clazz: Class<T>, qualifier: Qualifier? = null): Lazy<T> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DebrisGlobalContext.get().get(clazz, qualifier)
        }
}
