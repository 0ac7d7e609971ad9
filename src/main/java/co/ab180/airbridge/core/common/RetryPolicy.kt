/*
 * Tracks consecutive failures in an atomic counter and turns them into an exponential back-off
 * delay. Callers call failed() after each failure, check canRetry() against maxRetryCount, read
 * getDelayInMillis() before retrying, and call succeeded() to reset the counter.
 */
package co.ab180.airbridge.core.common

import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow

open class RetryPolicy(
    private val delayMillis: Long = 0L,
    private val maxDelayMillis: Long = 0L,
    private val multiplier: Double = 2.0,
    private val maxRetryCount: Int = Int.MAX_VALUE
) {
    private val failureCount = AtomicInteger(0)

    fun canRetry(): Boolean {
        val currentFailureCount = failureCount.get()
        return currentFailureCount < maxRetryCount
    }

    fun failed(): Int = failureCount.incrementAndGet()

    fun getDelayInMillis(): Long {
        val failureCount = failureCount.get()
        // The first failure retries at once; from the second, delayMillis=100 and multiplier=2
        // give 100, 200, 400… for failures 2, 3, 4.
        val timeMillis = if (failureCount <= 1) {
            0L
        } else {
            // to 0-index failureCount
            val calculated = (multiplier.pow(failureCount - 2) * delayMillis).toLong()
            // With the default maxDelayMillis of 0, every delay is capped to 0.
            minOf(calculated, maxDelayMillis)
        }
        return timeMillis
    }

    fun succeeded() {
        failureCount.set(0)
    }
}
