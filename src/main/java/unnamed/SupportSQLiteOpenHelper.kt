/*
 * Factory is a fun interface, so a lambda that takes a Configuration can build the helper. The
 * Configuration carries the context, the file name and the RoomOpenHelper that owns the schema.
 */
package unnamed

import android.content.Context

/** Opens a database file, creating or checking its schema through the configured callback. */
interface SupportSQLiteOpenHelper {
    val writableDatabase: SupportSQLiteDatabase

    fun setWriteAheadLoggingEnabled(enabled: Boolean)

    /** The file (name under the context's database folder) and the callback that owns its schema. */
    class Configuration(
        @JvmField val context: Context,
        @JvmField val name: String?,
        @JvmField val callback: RoomOpenHelper
    )

    fun interface Factory {
        fun create(configuration: Configuration): SupportSQLiteOpenHelper
    }
}
