/*
 * Asks Google Play services for the app set ID info and turns the task's listener callbacks into
 * one suspend call limited to ten seconds. Success returns the info; cancellation, failure, a
 * thrown exception or the timeout returns null.
 */
package co.ab180.airbridge.core.collecting.advertisementid.runner

import android.content.Context
import co.ab180.airbridge.core.common.coroutine.resume
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AppSetInfoRunnerImpl(
    private val context: Context
) : AppSetInfoRunner {

    override suspend fun request(): AppSetIdInfo? = withTimeoutOrNull(timeoutMillis) {
        suspendCancellableCoroutine<AppSetIdInfo?> { continuation ->
            runCatching {
                AppSet.getClient(context.applicationContext).appSetIdInfo
                    .addOnSuccessListener { continuation.resume(it) }
                    .addOnCanceledListener { continuation.resume(null) }
                    .addOnFailureListener { continuation.resume(null) }
            }.onFailure {
                // This handles exceptions thrown while getting the client or adding listeners, so
                // the coroutine resumes at once instead of waiting out the timeout.
                continuation.resume(null)
            }
        }
    }

    override fun close() {}

    companion object {
        private const val timeoutMillis = 10_000L
    }
}
