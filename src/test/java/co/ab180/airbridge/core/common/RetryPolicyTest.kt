/*
 * Checks RetryPolicy's delay and retry allowance as failures add up and after a success.
 */
package co.ab180.airbridge.core.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RetryPolicyTest {
    @Test
    fun `delays double from the second failure up to the cap, and success starts over`() {
        val policy = RetryPolicy(delayMillis = 1000, maxDelayMillis = 3000, maxRetryCount = 4)
        // With a 1000 ms base and a 3000 ms cap, failures one to four give 0, 1000, 2000 and 3000
        // (4000 capped); at the fourth, maxRetryCount 4 stops retries.
        val steps = List(4) { policy.failed(); policy.getDelayInMillis() to policy.canRetry() }
        assertEquals(listOf(0L to true, 1000L to true, 2000L to true, 3000L to false), steps)
        policy.succeeded()
        assertTrue(policy.canRetry())
        policy.failed()
        policy.failed()
        assertEquals(1000L, policy.getDelayInMillis())
    }
}
