/*
 * Runs support queries on the platform database. The query's own cursor factory binds the
 * arguments, so no selection arguments are passed.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** SupportSQLiteDatabase over android.database.sqlite.SQLiteDatabase. */
class FrameworkSQLiteDatabase(@JvmField val delegate: SQLiteDatabase) : SupportSQLiteDatabase {

    /** Runs the query with its arguments bound by the query itself. */
    override fun query(query: SupportSQLiteQuery): Cursor {
        return delegate.rawQueryWithFactory(QueryCursorFactory(this, query), query.sql, EMPTY_STRING_ARRAY, null)
    }

    companion object {
        /**
         * A shared empty array, so each query does not allocate its own.
         */
        @JvmField
        val EMPTY_STRING_ARRAY = arrayOf<String>()
    }
}
