/*
 * Holds the app's initialization time in epoch milliseconds. It is volatile for cross-thread reads
 * and reads 0 until set.
 */
package com.unity3d.services.core.properties

object SdkProperties {
    @Volatile
    private var appInitializationTimeSinceEpoch = 0L

    fun getAppInitializationTimeSinceEpoch(): Long = appInitializationTimeSinceEpoch

    fun setAppInitializationTimeSinceEpoch(timeMillis: Long) {
        appInitializationTimeSinceEpoch = timeMillis
    }
}
