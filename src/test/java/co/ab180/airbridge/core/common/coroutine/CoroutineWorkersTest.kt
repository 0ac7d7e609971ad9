/*
 * Checks the two coroutine workers. SerialCoroutineWorker runs launched blocks one by one in
 * launch order and keeps going after a block throws, and its dealloc cancels everything, including
 * later launches. SingleCoroutineWorker keeps one job at a time and returns it to further launches
 * until it ends. Deferreds gate and signal the blocks so the checks do not rest on timing alone.
 */
package co.ab180.airbridge.core.common.coroutine

import java.util.Collections
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoroutineWorkersTest {
    @Test
    fun `serial worker runs items one at a time in send order, past a failing one`() = runBlocking {
        val worker = SerialCoroutineWorker("serial")
        val log = Collections.synchronizedList(mutableListOf<String>())
        val settled = CompletableDeferred<Unit>()
        // The first block sleeps, yet the second still waits for it, which shows that items run
        // one at a time.
        worker.launch { delay(50); log += "1" }
        worker.launch { log += "2"; throw IllegalStateException("boom") }
        worker.launch { log += "3"; settled.complete(Unit) }
        withTimeout(5_000) { settled.await() }
        // Sent once the failure has been handled: the queue must still be running, and the handle
        // must complete once its item has run.
        withTimeout(5_000) { worker.launch { log += "4" }.join() }
        assertEquals(listOf("1", "2", "3", "4"), log)
        worker.dealloc()
    }

    @Test
    fun `serial worker dealloc cancels the running and queued items and later launches`() = runBlocking {
        val worker = SerialCoroutineWorker("serial")
        val started = CompletableDeferred<Unit>()
        // The running block suspends on a deferred that is never completed, so only cancellation
        // can end it.
        val running = worker.launch { started.complete(Unit); CompletableDeferred<Unit>().await() }
        var queuedRan = false
        val queued = worker.launch { queuedRan = true }
        withTimeout(5_000) { started.await() }
        worker.dealloc()
        assertTrue(running.isCancelled)
        assertTrue(queued.isCancelled)
        assertTrue(worker.launch { queuedRan = true }.isCancelled)
        // The pause gives a wrongly started block time to set the flag.
        delay(50)
        assertFalse(queuedRan)
    }

    @Test
    fun `single worker hands back the running job until it ends`() = runBlocking {
        val worker = SingleCoroutineWorker("single")
        val gate = CompletableDeferred<Unit>()
        var discardedRan = false
        val first = worker.launch { gate.await() }
        // While the first job is active, a new launch returns that job and drops the new block,
        // which never runs.
        assertSame(first, worker.launch { discardedRan = true })
        gate.complete(Unit)
        withTimeout(5_000) { first.join() }
        assertFalse(worker.isJobActive())
        val next = worker.launch { CompletableDeferred<Unit>().await() }
        assertNotSame(first, next)
        // cancel stops the current job without deallocating the worker.
        worker.cancel()
        assertTrue(next.isCancelled)
        assertFalse(discardedRan)
        worker.dealloc()
    }
}
