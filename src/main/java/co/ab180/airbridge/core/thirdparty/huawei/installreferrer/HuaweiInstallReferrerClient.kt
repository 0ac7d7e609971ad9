/*
 * A ServiceClient for the channel service in the com.huawei.hwid package. request binds the
 * service and makes one transaction whose reply is a JSON string. That string is turned into
 * ReferrerDetails with times in seconds. HuaweiInstallReferrerRunnerImpl reaches it through
 * ServiceClientRunner, which checks isServiceAvailable first and closes the client afterwards,
 * unbinding it.
 */
package co.ab180.airbridge.core.thirdparty.huawei.installreferrer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import co.ab180.airbridge.BuildConfig
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.core.common.coroutine.resume
import co.ab180.airbridge.core.common.coroutine.suspendCoroutineWithTimeout
import co.ab180.airbridge.core.thirdparty.common.ipc.ServiceClient
import co.ab180.airbridge.core.thirdparty.common.ipc.call
import org.json.JSONObject

/**
 * Asks HMS's channel service for the channel info that AppGallery recorded at install: JSON with
 * channelInfo and the click and install times in milliseconds.
 */
internal class HuaweiInstallReferrerClient(context: Context) : ServiceClient<ReferrerDetails>(context) {

    companion object {
        private const val timeoutMillis = 10000L
        private const val huaweiPackageName = "com.huawei.hwid"
        private const val channelServiceAction = "com.huawei.android.hms.CHANNEL_SERVICE"
        const val DESCRIPTOR = "com.huawei.android.hms.ppskit.IPPSChannelInfoService"
        const val TRANSACTION_GET_CHANNEL_INFO = IBinder.FIRST_CALL_TRANSACTION
    }

    override suspend fun request(): ReferrerDetails? {
        // A restricted build resumes null before binding, and a failed bind also resumes null
        // right away instead of waiting for the timeout.
        return suspendCoroutineWithTimeout(timeoutMillis) { continuation ->
            if (BuildConfig.RESTRICTED || !connect { binder ->
                    val channelInfo = binder.call(DESCRIPTOR, TRANSACTION_GET_CHANNEL_INFO) { it.readString() }
                    // A null reply string gives null without being parsed.
                    continuation.resume(channelInfo?.let(::toReferrerDetails))
                }) {
                continuation.resume(null)
            }
        }
    }

    private fun toReferrerDetails(channelInfo: String): ReferrerDetails? {
        val json = JSONObject(channelInfo)
        // An absent or empty channelInfo means there is no referrer, so the result is null.
        val referrer = json.optString("channelInfo").takeIf { it.isNotEmpty() } ?: return null
        // Milliseconds become whole seconds by integer division, so 12345678 gives 12345. optLong
        // gives 0 for a missing key, which leaves that time at 0.
        return ReferrerDetails(referrer, json.optLong("clickTimestamp") / 1000, json.optLong("installTimestamp") / 1000)
    }

    override fun createServiceIntent(): Intent = Intent(channelServiceAction).setPackage(huaweiPackageName)

    override fun getServicePackageName(): String = huaweiPackageName

    override fun getLogTag(): String = "Huawei/InstallReferrerClient"

    override fun isServiceAvailable(): Boolean = try {
        // Flags 0 is enough, because only the package's presence is checked.
        context.packageManager.getPackageInfo(huaweiPackageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
