package co.ab180.airbridge.common

/**
 * Called on the main thread when a call could not produce its result.
 */
fun interface OnFailure {
    fun invoke(throwable: Throwable)
}
