package co.ab180.airbridge.internal.log

/**
 * The name a class logs under.
 */
internal object ClassLogName {
    fun of(clazz: Class<*>): String = clazz.simpleName
}
