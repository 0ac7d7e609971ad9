/*
 * Runs submitted coroutine blocks one at a time, in the order they were submitted, on the worker's
 * scope. launch wraps each block with its own SupervisorJob, which is a child of the scope's job,
 * and puts the pair on an unbounded channel. A single processor coroutine, started during
 * construction, drains the channel. It runs each block as a child of that block's job, waits for
 * it, then completes the job. dealloc cancels the channel, which stops the loop.
 */
package co.ab180.airbridge.core.common.coroutine

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel

class SerialCoroutineWorker(
    tag: String,
    parentScope: CoroutineScope? = null
) : CoroutineWorker(tag, parentScope) {
    private val workQueue = Channel<WorkItem>(Channel.UNLIMITED)

    private lateinit var processorJob: Job

    /**
     * This must stay below the workQueue declaration, because property initializers and init
     * blocks run in source order and the loop reads the channel.
     */
    init {
        startProcessorJob()
    }

    override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        // The returned handle lets callers wait for or cancel the work. If it is cancelled before
        // the processor reaches it, the block is skipped by the check in the loop.
        val parentJob = SupervisorJob(parent = getScope().coroutineContext[Job])
        val workItem = WorkItem(block, parentJob)
        // On an unlimited channel, trySend fails only once the channel is closed or cancelled, as
        // dealloc does.
        val result = workQueue.trySend(workItem)
        if (result.isFailure) {
            parentJob.cancel(CancellationException("Worker is shutting down."))
        }
        return parentJob
    }

    private fun startProcessorJob() {
        processorJob = getScope().launch {
            Log.d("SerialCoroutineWorker", "processorJob loop start")
            for (workItem in workQueue) {
                Log.d("SerialCoroutineWorker", " - workQueue run")
                if (workItem.job.isCancelled) continue
                // Running the block inside workItem.job means that cancelling the caller's handle
                // also cancels the running block.
                val childJob = launch(workItem.job) {
                    workItem.block(this)
                }
                try {
                    childJob.join()
                } catch (e: Throwable) {
                    // A failing work item does not stop the queue.
                }
                // A SupervisorJob never completes on its own, so without this call anyone joining
                // the handle would wait forever.
                workItem.job.complete()
            }
            Log.d("SerialCoroutineWorker", "processorJob loop end")
        }
    }

    override fun dealloc() {
        workQueue.cancel()
        super.dealloc()
    }

    private data class WorkItem(val block: suspend CoroutineScope.() -> Unit, val job: CompletableJob)
}
