/*
 * Tracks the foreground Activity by registering for the app's lifecycle callbacks when
 * constructed. A resume stores the Activity weakly. A pause clears it, so currentActivity is null
 * between a pause and the next resume, and also once the Activity is collected.
 */
package com.unity3d.ads.core.data.datasource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the app's resumed Activity; holds it weakly so a finished Activity can be collected.
 */
class CurrentActivityDataSource(application: Application) : Application.ActivityLifecycleCallbacks {
    /**
     * Volatile, so a read from any thread sees the last reference the callbacks wrote.
     */
    @Volatile
    private var current = WeakReference<Activity>(null)

    val currentActivity: Activity?
        get() = current.get()

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Compared by identity, so a pause of any Activity other than the stored one leaves the
        // stored one in place.
        if (current.get() === activity) current = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
