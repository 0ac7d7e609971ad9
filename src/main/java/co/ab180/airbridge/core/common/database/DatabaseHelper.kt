/*
 * This is a base SQLite helper that stores each database in a folder named after the module,
 * inside the app's no-backup files directory, with a file name built from the app name and
 * content. getDatabasePath creates that folder when it is missing before the superclass receives
 * the absolute path. For example, module "airbridge", app "app" and content "preference" give
 * <noBackupFilesDir>/airbridge/app.preference.db.
 */
package co.ab180.airbridge.core.common.database

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import java.io.Closeable
import java.io.File

abstract class DatabaseHelper(
    context: Context,
    module: String,
    appName: String,
    content: String,
    version: Int
) : SQLiteOpenHelper(context, getDatabasePath(context, module, appName, content), null, version),
    Closeable {

    companion object {
        fun getDatabaseFileName(
            module: String,
            appName: String,
            content: String
        ) = "${appName}.${content}.db"

        fun getDatabasePath(
            context: Context,
            module: String,
            appName: String,
            content: String
        ): String {
            val databaseDirectory = File(context.noBackupFilesDir, module)
            if (!databaseDirectory.exists()) {
                databaseDirectory.mkdirs()
            }
            val databasePath = File(databaseDirectory, getDatabaseFileName(module, appName, content))
            return databasePath.absolutePath
        }
    }

    /**
     * databaseName is the absolute path passed to the superclass, so this resolves to the same
     * file.
     */
    private val file = context.getDatabasePath(databaseName)

    override fun close() = super.close()

    fun getPath(): File = file
}
