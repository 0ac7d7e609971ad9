/*
 * Collects the beans declared with single inside a module block. DebrisScope searches these beans,
 * and closing the module closes each bean's instance.
 */
package co.ab180.airbridge.core.common.di

import java.io.Closeable

internal class DebrisModule : Closeable {
    /**
     * DebrisBean keeps identity equality, so declaring one type twice keeps both beans.
     */
    val beans = HashSet<DebrisBean<*>>()

    @DebrisDslMarker
    inline fun <reified T : Any> single(
        qualifier: Qualifier? = null,
        noinline definition: DebrisScope.() -> T,
    ): DebrisModuleDefinition {
        val bean = DebrisBean(T::class.java, definition, qualifier)
        beans.add(bean)
        return DebrisModuleDefinition(this)
    }

    override fun close() {
        beans.forEach(DebrisBean<*>::close)
    }
}

@DebrisDslMarker
internal fun module(debrisDeclaration: DebrisModule.() -> Unit): DebrisModule {
    return DebrisModule().apply(debrisDeclaration)
}
