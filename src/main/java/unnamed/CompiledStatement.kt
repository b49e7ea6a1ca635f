package unnamed

import android.database.sqlite.SQLiteStatement

/** A statement compiled once by the database, used through its framework delegate. */
class CompiledStatement(@JvmField val delegate: SQLiteStatement)
