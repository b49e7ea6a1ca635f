/*
 * SQLiteDatabase calls newCursor with the compiled query. The factory lets the held
 * SupportSQLiteQuery bind its arguments there, then wraps the result in a plain SQLiteCursor.
 */
package unnamed

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

/** Makes the cursor for a SupportSQLiteQuery after the query has bound its own arguments. */
class QueryCursorFactory(
    database: FrameworkSQLiteDatabase,
    private val supportQuery: SupportSQLiteQuery
) : SQLiteDatabase.CursorFactory {

    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?
    ): Cursor {
        // Binding happens here, after compilation and before the cursor first runs the query. A
        // null query throws.
        supportQuery.bindTo(query!!)
        return SQLiteCursor(masterQuery, editTable, query)
    }
}
