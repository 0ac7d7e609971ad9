package com.unity3d.services.core.properties

import android.app.Application
import android.content.Context

/**
 * The host app as the SDK sees it, set once at startup.
 */
object ClientProperties : ApplicationContextProvider {
    @Volatile
    private var context: Context? = null

    @Volatile
    private var application: Application? = null

    override val applicationContext: Context?
        get() = context

    fun setApplicationContext(context: Context) {
        this.context = context
    }

    fun getApplication(): Application? = application

    fun setApplication(application: Application) {
        this.application = application
    }
}
