/*
 * Bridges callback APIs into suspending calls bounded by a timeout, which throws
 * TimeoutCancellationException if the callback never resumes.
 */
package co.ab180.airbridge.core.common.coroutine

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

private suspend inline fun <T> suspendWithTimeout(
    timeMillis: Long,
    crossinline block: (CancellableContinuation<T>) -> Unit
): T =
    withTimeout(timeMillis) {
        suspendCancellableCoroutine { block.invoke(it) }
    }

suspend fun <T> suspendCoroutineWithTimeout(
    timeMillis: Long,
    block: (CancellableContinuation<T>) -> Unit
): T =
    suspendWithTimeout<T>(timeMillis, block)

fun <T> CancellableContinuation<T>.resume(value: T) {
    // Once the continuation has completed or been cancelled, for example by the timeout, a late
    // callback is dropped here instead of resuming it again.
    if (isActive) {
        resumeWith(Result.success(value))
    }
}
