/*
 * Reuses the remembered job while it is active, so launch returns that job and ignores the new
 * block. Otherwise launch starts the block through the base worker and remembers the returned job.
 * cancel and dealloc cancel that job and forget it.
 */
package co.ab180.airbridge.core.common.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class SingleCoroutineWorker(
    tag: String,
    parentScope: CoroutineScope? = null
) : CoroutineWorker(tag, parentScope) {

    private var job: Job? = null

    override fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        if (isJobActive()) {
            return job!!
        }
        return super.launch(block).also { job = it }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    override fun dealloc() {
        cancel()
        super.dealloc()
    }

    fun isJobActive(): Boolean {
        return job?.isActive == true
    }

}
