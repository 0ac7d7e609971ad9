/*
 * Keeps the loaded modules in order and resolves a class and qualifier to the instance of the
 * first matching bean, creating it on demand. loadModules appends modules, modules replaces them,
 * and unloadModules closes and removes them.
 */
package co.ab180.airbridge.core.common.di

import java.io.Closeable
import java.io.IOException

internal class DebrisScope : Closeable {
    val moduleList = ArrayList<DebrisModule>()

    inline fun <reified T : Any> get(qualifier: Qualifier? = null): T {
        return get(T::class.java, qualifier)
    }

    /**
     * Matching compares full class names, so a lookup by a supertype does not find a bean declared
     * under a subtype.
     */
    fun <T : Any> get(clazz: Class<T>, qualifier: Qualifier? = null): T {
        val name = clazz.name
        val modules = moduleList.iterator()

        // The first matching bean decides; a null instance counts as not found.
        while (modules.hasNext()) {
            val beans = modules.next().beans.iterator()
            while (beans.hasNext()) {
                val bean = beans.next()
                if (bean.find(name, qualifier)) {
                    @Suppress("UNCHECKED_CAST")
                    return (bean.get(this) as T?)
                        ?: throw NoBeanDefFoundException("Definition not found : ${clazz.name}")
                }
            }
        }
        throw NoBeanDefFoundException("Definition not found : ${clazz.name}")
    }

    @Throws(IOException::class)
    override fun close() {
        moduleList.forEach(DebrisModule::close)
        // Clearing after closing leaves the scope empty but still usable for new loads.
        moduleList.clear()
    }

    @DebrisDslMarker
    fun loadModules(modules: List<DebrisModule>) {
        moduleList.addAll(modules)
    }

    @DebrisDslMarker
    fun modules(modules: List<DebrisModule>) {
        moduleList.clear()
        moduleList.addAll(modules)
    }

    @DebrisDslMarker
    @Throws(IOException::class)
    fun unloadModules(modules: List<DebrisModule>) {
        // The close comes first, and it runs even for modules that are not in the list.
        modules.forEach {
            it.close()
            moduleList.remove(it)
        }
    }
}
