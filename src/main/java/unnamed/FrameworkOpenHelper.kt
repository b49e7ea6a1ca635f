/*
 * Adapts the platform SQLiteOpenHelper to the support interfaces. Lifecycle callbacks and
 * writableDatabase all go through wrap, which keeps one FrameworkSQLiteDatabase per platform
 * database object. That way callbacks and callers see the same wrapper.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** SupportSQLiteOpenHelper over android.database.sqlite.SQLiteOpenHelper. */
class FrameworkOpenHelper(configuration: SupportSQLiteOpenHelper.Configuration) : SupportSQLiteOpenHelper {
    var databaseConfiguration: DatabaseConfiguration? = null

    private val callback = configuration.callback
    private var wrapped: FrameworkSQLiteDatabase? = null

    /**
     * The platform helper compares this version with the file's version to choose between onCreate
     * and onUpgrade.
     */
    private val helper = object : SQLiteOpenHelper(
        configuration.context, configuration.name, null, callback.version
    ) {
        override fun onCreate(db: SQLiteDatabase) {
            callback.onCreate(wrap(db))
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            callback.onUpgrade(wrap(db), oldVersion, newVersion)
        }

        override fun onOpen(db: SQLiteDatabase) {
            callback.onOpen(wrap(db))
        }
    }

    override val writableDatabase: SupportSQLiteDatabase
        get() = wrap(helper.writableDatabase)

    override fun setWriteAheadLoggingEnabled(enabled: Boolean) {
        helper.setWriteAheadLoggingEnabled(enabled)
    }

    /**
     * Synchronized, so two threads cannot each create a wrapper for the same database.
     */
    @Synchronized
    private fun wrap(db: SQLiteDatabase): FrameworkSQLiteDatabase {
        val current = wrapped
        // The wrapper is reused only while the platform object is the same one; a reopened
        // database gets a new wrapper.
        if (current != null && current.delegate === db) return current
        return FrameworkSQLiteDatabase(db).also { wrapped = it }
    }
}
