/*
 * Builder passed to the startDebris declaration. Every modules overload ends in the list form,
 * which replaces the module list, so only the modules from the last call stay loaded.
 */
package co.ab180.airbridge.core.common.di

internal class DebrisApplication private constructor() {
    val debris: Debris = Debris()

    companion object {
        @JvmStatic
        fun init(): DebrisApplication = DebrisApplication()
    }

    @DebrisDslMarker
    fun modules(modules: DebrisModule): DebrisApplication = modules(listOf(modules))

    @DebrisDslMarker
    fun modules(modules: List<DebrisModule>): DebrisApplication = apply {
        debris.modules(modules)
    }

    @DebrisDslMarker
    fun modules(vararg modules: DebrisModule): DebrisApplication = modules(modules.toList())
}
