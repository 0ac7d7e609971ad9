package co.ab180.airbridge.internal.event.dispatch

import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.Event
import co.ab180.airbridge.core.collecting.advertisementid.runner.GoogleIdentifierRunner
import co.ab180.airbridge.core.common.RetryPolicy
import co.ab180.airbridge.core.common.coroutine.SerialCoroutineWorker
import co.ab180.airbridge.core.common.network.HttpClient
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.network.model.EventScope
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.io.Closeable

/**
 * Sends events to the server one at a time, in the order they were tracked; a failed send is
 * retried after the retry policy's delay until the policy gives up.
 */
internal class EventDispatcher(
    private val option: AirbridgeOption,
    private val httpClient: HttpClient,
    private val googleIdentifierRunner: GoogleIdentifierRunner,
) : Closeable {
    private val worker = SerialCoroutineWorker("EventDispatcher")
    private val retryPolicy = RetryPolicy(RETRY_DELAY_MILLIS, MAX_RETRY_DELAY_MILLIS, maxRetryCount = MAX_RETRY_COUNT)

    /**
     * body is the event as tracked; the device's advertising ID is added when it is sent, unless
     * the app blocked it.
     */
    fun dispatch(body: JSONObject, adidBlocked: Boolean) {
        worker.launch {
            if (!adidBlocked) {
                googleIdentifierRunner.request()?.let {
                    body.getJSONObject("device").put("gaid", it.advertisingId).put("limitAdTracking", it.isLAT)
                }
            }
            send(body)
        }
    }

    private suspend fun send(body: JSONObject) {
        val url = "${option.serverUrl}/apps/${option.appName}/events"
        while (true) {
            // A reply other than a server error means the server has the event; only a server
            // error or no reply is worth another try.
            val delivered = runCatching { httpClient.request("POST", url, body).code < 500 }.getOrDefault(false)
            if (delivered) {
                retryPolicy.succeeded()
                return
            }
            retryPolicy.failed()
            if (!retryPolicy.canRetry()) return
            delay(retryPolicy.getDelayInMillis())
        }
    }

    override fun close() {
        worker.dealloc()
    }

    object EventDispatchHelper {
        /**
         * Does nothing unless the SDK is enabled and tracking is on.
         */
        fun dispatch(core: AirbridgeCore, scope: EventScope, event: Event) {
            if (!core.isTrackingEnabled) return
            val dispatcher = core.eventDispatcher() ?: return
            val body = core.eventBody(scope, event) ?: return
            dispatcher.dispatch(body, core.isBlocked(AirbridgeTrackingBlocklist.ADID))
        }
    }

    private companion object {
        const val RETRY_DELAY_MILLIS = 1_000L
        const val MAX_RETRY_DELAY_MILLIS = 30_000L
        const val MAX_RETRY_COUNT = 10
    }
}
