/*
 * Reads the Play Store's install referrer through the Play Install Referrer library.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.content.Context
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.core.common.coroutine.resume
import co.ab180.airbridge.core.common.coroutine.suspendCoroutineWithTimeout
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

/**
 * Registered under the qualifier "google". Unlike the Galaxy Store runner, it also ends the
 * connection on cancellation and on a lost service.
 */
internal class GoogleInstallReferrerRunnerImpl(
    private val context: Context,
) : InstallReferrerRunner {

    override suspend fun request(): ReferrerDetails? = suspendCoroutineWithTimeout(TIMEOUT_MILLIS) { continuation ->
        val client = InstallReferrerClient.newBuilder(context).build()
        // If the waiting coroutine is cancelled, the connection is ended, which releases the
        // service even when setup never calls back.
        continuation.invokeOnCancellation { client.endConnection() }
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // runCatching turns a failing installReferrer read into null. That way
                // endConnection still runs and the request resumes with null instead of throwing.
                val details = runCatching {
                    client.installReferrer.takeIf { responseCode == InstallReferrerClient.InstallReferrerResponse.OK }
                }.getOrNull()
                client.endConnection()
                continuation.resume(details?.installReferrer?.let {
                    ReferrerDetails(it, details.referrerClickTimestampSeconds, details.installBeginTimestampSeconds)
                })
            }

            // A lost connection ends the wait with null rather than leaving the request to wait
            // for its timeout.
            override fun onInstallReferrerServiceDisconnected() {
                continuation.resume(null)
            }
        })
    }

    override fun close() {}

    private companion object {
        const val TIMEOUT_MILLIS = 10_000L
    }
}
