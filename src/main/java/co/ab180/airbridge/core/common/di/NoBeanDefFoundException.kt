package co.ab180.airbridge.core.common.di

/**
 * No loaded module defines a bean of the asked type and qualifier, or its definition gave null.
 */
internal class NoBeanDefFoundException(message: String) : RuntimeException(message)
