package co.ab180.airbridge.internal.util

/**
 * A tag unique to one object, so each facade and its core share one log tree.
 */
internal object LogTag {
    fun of(owner: Any): String = "${owner.javaClass.name}@${Integer.toHexString(System.identityHashCode(owner))}"
}
