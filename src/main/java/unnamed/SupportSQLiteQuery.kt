/*
 * sql is compiled first, and bindTo then fills its parameters, as QueryCursorFactory does.
 */
package unnamed

import android.database.sqlite.SQLiteProgram

/** A query's SQL and the arguments it binds to its compiled program. */
interface SupportSQLiteQuery {
    val sql: String
    fun bindTo(program: SQLiteProgram)
}
