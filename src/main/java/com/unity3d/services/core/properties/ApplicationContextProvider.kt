package com.unity3d.services.core.properties

// Lazy that only caches its value once the application context has been set;
// before that, every access runs the initializer again.
fun <T> ApplicationContextProvider.lazyOnceContextSet(initializer: () -> T): Lazy<T> {
    // ContextGatedLazy checks applicationContext on every read until a value is cached.
    return ContextGatedLazy(this, initializer)
}
