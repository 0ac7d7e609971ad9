package com.unity3d.services.core.properties

import android.content.Context

/**
 * Gives the application context once the SDK has been started with one, null before.
 */
interface ApplicationContextProvider {
    val applicationContext: Context?
}

// Lazy that only caches its value once the application context has been set;
// before that, every access runs the initializer again.
fun <T> ApplicationContextProvider.lazyOnceContextSet(initializer: () -> T): Lazy<T> {
    // ContextGatedLazy checks applicationContext on every read until a value is cached.
    return ContextGatedLazy(this, initializer)
}
