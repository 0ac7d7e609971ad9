/*
 * A ServiceClient that binds the Play services advertising ID service through an explicit intent.
 * request connects, and when the binder arrives it wraps it in AdvertisingIdService, reads both
 * properties and resumes with them. It checks nothing and unbinds nothing itself, so
 * isServiceAvailable and close are left to the caller; ServiceClientRunner, for example, calls
 * both.
 */
package co.ab180.airbridge.core.thirdparty.google.identifier

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import co.ab180.airbridge.BuildConfig
import co.ab180.airbridge.core.common.coroutine.resume
import co.ab180.airbridge.core.common.coroutine.suspendCoroutineWithTimeout
import co.ab180.airbridge.core.thirdparty.common.ipc.ServiceClient

/**
 * Asks Play services' advertising ID service for the ID, the way HuaweiAdvertisingIdClient asks HMS.
 */
internal class GoogleAdvertisingIdClient(context: Context) :
    ServiceClient<AdvertisingInfo>(context) {

    companion object {
        private const val timeoutMillis = 10000L
        private const val googlePackageName = "com.google.android.gms"
        private const val advertisingIdAction = "com.google.android.gms.ads.identifier.service.START"
    }

    override suspend fun request(): AdvertisingInfo? {
        // BuildConfig.RESTRICTED short-circuits before connect, so a restricted build never binds.
        // If connect returns false, including after a SecurityException, the request resumes with
        // null at once.
        return suspendCoroutineWithTimeout(timeoutMillis) { continuation ->
            if (BuildConfig.RESTRICTED || !connect { binder ->
                    val service = AdvertisingIdService(binder)
                    val info = AdvertisingInfo(
                        service.id,
                        service.isLimitAdTrackingEnabled
                    )
                    // Runs inside onServiceConnected, which is on the main thread, so both binder
                    // reads happen there.
                    continuation.resume(info)
                }) {
                continuation.resume(null)
            }
        }
    }

    override fun createServiceIntent(): Intent {
        return Intent(advertisingIdAction).apply {
            setPackage(googlePackageName)
        }
    }

    override fun getServicePackageName(): String = googlePackageName

    override fun getLogTag(): String {
        return "Google/AdvertisingIdClient"
    }

    override fun isServiceAvailable(): Boolean {
        val packageManager = context.packageManager
        return try {
            // Only the package's presence matters here; getPackageInfo throws
            // NameNotFoundException when it is not installed.
            packageManager.getPackageInfo(googlePackageName, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
