/*
 * Reads the ONE store install referrer off the main thread and maps it to a DTO. Any failure
 * yields null rather than an exception.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.content.Context
import co.ab180.airbridge.core.collecting.installreferrer.dto.OneStoreReferrerInfoDto
import co.ab180.airbridge.core.thirdparty.onestore.installreferrer.OneStoreInstallReferrerClients
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class OneStoreInstallReferrerRunnerImpl(context: Context) :
    OneStoreInstallReferrerRunner {

    private val clients = OneStoreInstallReferrerClients(context)

    override suspend fun request(): OneStoreReferrerInfoDto? {
        // The client call may block, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                // use closes the clients after the request, including on the early null returns
                // below.
                clients.use {
                    // A missing response, PID or referrer string returns null, but the timestamps
                    // are passed through as they are.
                    val installReferrer = it.request() ?: return@withContext null
                    val oneStorePid = installReferrer.oneStorePID ?: return@withContext null
                    val referrerStr = installReferrer.installReferrer ?: return@withContext null
                    OneStoreReferrerInfoDto(
                        oneStorePID = oneStorePid,
                        installReferrer = referrerStr,
                        referrerClickTimestampSeconds = installReferrer.referrerClickTimestampSeconds,
                        installBeginTimestampSeconds = installReferrer.installBeginTimestampSeconds
                    )
                }
            } catch (e: Exception) {
                // Exceptions from the client are swallowed, so callers see null the same way as
                // for missing data.
                null
            }
        }
    }

    /**
     * Lets callers release the clients if request() was never run.
     */
    override fun close() {
        clients.close()
    }

}
