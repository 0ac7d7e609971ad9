/*
 * Base for tasks that run against a shared TaskContext. Subclasses implement execute, and the base
 * class adds two follow-up steps. Each step reads and clears the context's providerChanged flag
 * under context.lock. If the flag was set, the step posts a provider-changed event to the hub;
 * otherwise it clears dataSyncPending. dispatchListeners also passes a DataSyncTask's response to
 * the hub listeners, but only when no provider change was found. With a null context, both steps
 * do nothing.
 */
package com.elvovia.ad.internal.bgtask

import com.elvovia.ad.internal.DataSyncTask
import com.elvovia.ad.internal.TaskContext
import com.elvovia.ad.internal.context.SignalCollectStatus
import org.json.JSONException

internal abstract class BackgroundTask(val type: TaskType, val context: TaskContext?) {

    fun notifyProviderChanged() {
        context?.let { context ->
            val providerChanged = synchronized(context.lock) {
                val result = context.providerChanged
                context.providerChanged = false
                // dataSyncPending is cleared only when no provider change was found; on true it
                // stays set.
                if (!result) {
                    context.dataSyncPending = false
                }
                result
            }
            if (providerChanged) {
                // provider が変更されていた場合は ID_PROVIDER_CHANGED の event を hub に通知する
                context.hub.post(context.createEvent(SignalCollectStatus.ID_PROVIDER_CHANGED))
            }
        }
    }

    fun dispatchListeners() {
        context?.let { context ->
            // providerChanged が true の場合は listener への callback を行わない。
            val providerChanged = synchronized(context.lock) {
                val result = context.providerChanged
                context.providerChanged = false
                if (!result) {
                    context.dataSyncPending = false
                }
                result
            }
            if (providerChanged) {
                context.hub.post(context.createEvent(SignalCollectStatus.ID_PROVIDER_CHANGED))
                return
            }
            // Only DataSyncTask instances reach listeners, and a null response delivers nothing.
            if (this is DataSyncTask) {
                when (val response = dataSyncResponse) {
                    null -> return
                    else -> context.hub.listeners.forEach {
                        it.onDataSync(response)
                    }
                }
            }
        }
    }

    /**
     * Returns a Boolean result and may throw JSONException.
     */
    @Throws(JSONException::class)
    abstract fun execute(): Boolean
}
