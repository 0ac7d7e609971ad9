/*
 * Runs coroutines on a scope that is created lazily on first use and cached until dealloc()
 * cancels it. Uncaught exceptions from launched coroutines are logged with the worker's tag.
 */
package co.ab180.airbridge.core.common.coroutine

import co.ab180.airbridge.core.common.log.AbTimber
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class CoroutineWorker(
    val tag: String,
    private val parentScope: CoroutineScope? = null
) {
    private var scope: CoroutineScope? = null

    open fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return getScope().launch(block = block)
    }

    protected fun getScope(): CoroutineScope {
        // Later launches reuse the cached scope, so they share its job and handler.
        scope?.let { return it }

        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            AbTimber.wtf(throwable, "Unexpected exception emitted in $tag")
        }

        // Without a parent, the scope gets only the logging handler. With one, it takes the
        // parent's context plus a new SupervisorJob, so one child's failure does not cancel its
        // siblings.
        val scope = if (parentScope == null)
            CoroutineScope(exceptionHandler)
        else
            CoroutineScope(parentScope.coroutineContext + SupervisorJob() + exceptionHandler)

        this.scope = scope
        return scope
    }

    /**
     * Cancels every coroutine started through this worker; clearing the field makes the next
     * launch build a fresh scope.
     */
    open fun dealloc() {
        scope?.cancel()
        scope = null
    }
}
