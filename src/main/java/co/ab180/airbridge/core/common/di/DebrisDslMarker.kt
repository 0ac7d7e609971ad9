/*
 * Marks the Debris DSL receivers so nested blocks cannot implicitly reach an outer receiver.
 */
package co.ab180.airbridge.core.common.di

@DslMarker
internal annotation class DebrisDslMarker
