/*
 * bindTo walks bindArgs in order and binds each one to the same position in the compiled program.
 * The bind call is chosen by the argument's runtime type.
 */
package unnamed

import android.database.sqlite.SQLiteProgram

/** A query from SQL text and its positional arguments (`?` 1, 2, ... in order). */
class SimpleSQLiteQuery @JvmOverloads constructor(
    override val sql: String,
    private val bindArgs: Array<out Any?>? = null
) : SupportSQLiteQuery {

    override fun bindTo(program: SQLiteProgram) {
        // With no argument array there is nothing to bind.
        val args = bindArgs ?: return
        for (i in args.indices) {
            // SQLite numbers parameters from 1, so the first element binds to the first ?.
            val index = i + 1
            when (val arg = args[i]) {
                // Int, Short, Byte and Boolean widen to long (true is 1), and Float widens to
                // double. Any other type, such as a Date, throws, leaving the earlier arguments
                // bound and the later ones unbound.
                null -> program.bindNull(index)
                is ByteArray -> program.bindBlob(index, arg)
                is Float -> program.bindDouble(index, arg.toDouble())
                is Double -> program.bindDouble(index, arg)
                is Long -> program.bindLong(index, arg)
                is Int -> program.bindLong(index, arg.toLong())
                is Short -> program.bindLong(index, arg.toLong())
                is Byte -> program.bindLong(index, arg.toLong())
                is Boolean -> program.bindLong(index, if (arg) 1 else 0)
                is String -> program.bindString(index, arg)
                else -> throw IllegalArgumentException(
                    "Cannot bind $arg at index $index: only null, ByteArray, numbers, Boolean and String bind"
                )
            }
        }
    }
}
