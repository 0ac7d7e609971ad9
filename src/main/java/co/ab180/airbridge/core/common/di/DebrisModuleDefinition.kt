/*
 * Wraps the module that single has just added a bean to.
 */
package co.ab180.airbridge.core.common.di

@DebrisDslMarker
internal data class DebrisModuleDefinition(val module: DebrisModule)
