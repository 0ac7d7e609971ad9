/*
 * Fetches the advertising identifier and its limit-ad-tracking flag from a bound system service.
 * The request method waits up to a fixed timeout and asks connect for a binder.
 * AdvertisingIdService then reads that binder, and the result resumes the waiting coroutine. The
 * intent and package name supply the binding target to ServiceClient, and isServiceAvailable
 * checks that the package is installed.
 */
package co.ab180.airbridge.core.thirdparty.huawei.identifier

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import co.ab180.airbridge.BuildConfig
import co.ab180.airbridge.core.common.coroutine.resume
import co.ab180.airbridge.core.common.coroutine.suspendCoroutineWithTimeout
import co.ab180.airbridge.core.thirdparty.common.ipc.ServiceClient

internal class HuaweiAdvertisingIdClient(context: Context) :
    ServiceClient<AdvertisingInfo>(context) {

    companion object {
        /**
         * Ten seconds, in milliseconds, bounding how long request waits.
         */
        private const val timeoutMillis = 10000L
        private const val huaweiPackageName = "com.huawei.hwid"
        private const val openIdsAction = "com.uodis.opendevice.OPENIDS_SERVICE"
    }

    override suspend fun request(): AdvertisingInfo? {
        // When RESTRICTED is true, || short-circuits, so connect is never called and the result is
        // null at once.
        return suspendCoroutineWithTimeout(timeoutMillis) { continuation ->
            // Resume with null when the service cannot be bound
            if (BuildConfig.RESTRICTED || !connect { binder ->
                    val service = AdvertisingIdService(binder)
                    val info = AdvertisingInfo(
                        service.id,
                        service.isLimitAdTrackingEnabled
                    )
                    // Reached only after connect delivers a binder, so both values come from the
                    // live service.
                    continuation.resume(info)
                }) {
                continuation.resume(null)
            }
        }
    }

    override fun createServiceIntent(): Intent {
        return Intent(openIdsAction).apply {
            // Naming the package makes the intent explicit, so only that package can answer the
            // action.
            setPackage(huaweiPackageName)
        }
    }

    override fun getServicePackageName(): String = huaweiPackageName

    override fun getLogTag(): String {
        return "Huawei/AdvertisingIdClient"
    }

    override fun isServiceAvailable(): Boolean {
        val packageManager = context.packageManager
        return try {
            // A missing package throws NameNotFoundException, which is reported as false.
            packageManager.getPackageInfo(huaweiPackageName, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
