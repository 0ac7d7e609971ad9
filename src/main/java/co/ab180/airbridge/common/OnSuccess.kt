package co.ab180.airbridge.common

/**
 * Called on the main thread with the result of a call.
 */
fun interface OnSuccess<T> {
    fun invoke(result: T)
}
