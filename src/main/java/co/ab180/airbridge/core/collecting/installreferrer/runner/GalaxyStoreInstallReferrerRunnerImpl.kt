/*
 * Reads the Galaxy Store's install referrer through the Galaxy Store referrer client.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.content.Context
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.core.common.coroutine.resume
import co.ab180.airbridge.core.common.coroutine.suspendCoroutineWithTimeout
import com.sec.android.app.samsungapps.installreferrer.api.InstallReferrerClient
import com.sec.android.app.samsungapps.installreferrer.api.InstallReferrerStateListener

/**
 * Registered under the qualifier "galaxy_store". Each request builds a new client and ends its
 * connection inside the first setup callback.
 */
internal class GalaxyStoreInstallReferrerRunnerImpl(
    private val context: Context,
) : InstallReferrerRunner {

    override suspend fun request(): ReferrerDetails? = suspendCoroutineWithTimeout(TIMEOUT_MILLIS) { continuation ->
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Read before endConnection, and only when setup answered OK. Any other response
                // code leaves details null, so the request resumes with null.
                val details = client.installReferrer.takeIf { responseCode == InstallReferrerClient.InstallReferrerResponse.OK }
                client.endConnection()
                // A null installReferrer string also gives null, so callers never receive
                // ReferrerDetails without a referrer.
                continuation.resume(details?.installReferrer?.let {
                    ReferrerDetails(it, details.referrerClickTimestampSeconds, details.installBeginTimestampSeconds)
                })
            }
        })
    }

    /**
     * There is nothing to release here, because request ends its client itself.
     */
    override fun close() {}

    private companion object {
        const val TIMEOUT_MILLIS = 10_000L
    }
}
