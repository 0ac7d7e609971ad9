package co.ab180.airbridge.core.common.log

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/**
 * Log trees planted under a tag; each caller logs through the tree of its own tag.
 */
object AbTimber {
    private val trees = ConcurrentHashMap<String, Tree>()

    fun plant(tag: String, tree: Tree) {
        trees[tag] = tree
    }

    fun getTree(tag: String): Tree = trees[tag] ?: Tree(tag)

    /** Reports a failure that should never happen to every planted tree. */
    fun wtf(throwable: Throwable, message: String) {
        trees.values.forEach { it.wtf(throwable, message) }
    }

    class Tree(val name: String) {
        fun i(message: String) {
            Log.i(name, message)
        }

        fun wtf(throwable: Throwable, message: String) {
            Log.wtf(name, message, throwable)
        }
    }
}
