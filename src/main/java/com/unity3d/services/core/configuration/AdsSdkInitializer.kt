/*
 * Runs at app startup as an AndroidX App Startup initializer. It records the application context
 * and the Application, stamps the start time, then warms up services on a background coroutine.
 * The Application comes from the given context if it is one, else from its application context.
 * The coroutine is not awaited, so create returns before the warmup finishes.
 */
package com.unity3d.services.core.configuration

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.google.android.gms.net.CronetProviderInstaller
import com.unity3d.ads.core.data.datasource.CurrentActivityDataSource
import com.unity3d.ads.core.data.repository.OrientationRepository
import com.unity3d.services.core.di.ServiceProvider
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.properties.SdkProperties
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class AdsSdkInitializer(
    private val startupDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : Initializer<Unit> {

    override fun create(context: Context) {
        ClientProperties.setApplicationContext(context.applicationContext)

        if (context is Application) {
            ClientProperties.setApplication(context)
        } else if (context.applicationContext is Application) {
            ClientProperties.setApplication(context.applicationContext as Application)
        }

        // Wall-clock epoch milliseconds, recorded before the background work is launched.
        SdkProperties.setAppInitializationTimeSinceEpoch(System.currentTimeMillis())

        // Background warmup of services; any uncaught failure is silently ignored.
        val errorHandler = CoroutineExceptionHandler { _, _ -> }
        (CoroutineScope(startupDispatcher) + errorHandler).launch {
            runCatching {
                // The result is discarded; the call only resolves the service early.
                ServiceProvider.getService<CurrentActivityDataSource>("")
            }
            // The fetched repository is invoked as a function. This call has no runCatching, so a
            // throw here ends the coroutine before the Cronet install runs, and the empty handler
            // absorbs it.
            ServiceProvider.getService<OrientationRepository>("")()
            runCatching {
                CronetProviderInstaller.installProvider(context)
            }
        }
    }

    /**
     * No other initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
