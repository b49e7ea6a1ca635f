package unnamed

import android.database.Cursor
import java.util.Objects
import java.util.TreeMap

/**
 * The schema of one table, built from the entity or read from the database with PRAGMAs. Two are
 * equal when name, columns and foreign keys agree, and their indices too when both could be read.
 */
class TableInfo(
    val name: String,
    val columns: Map<String, TableColumnInfo>,
    val foreignKeys: Set<ForeignKeyInfo>,
    val indices: Set<IndexInfo>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TableInfo) return false
        if (name != other.name || columns != other.columns || foreignKeys != other.foreignKeys) return false
        return indices == null || other.indices == null || indices == other.indices
    }

    /**
     * Indices stay out of the hash because equals may ignore them: two tables that are equal while
     * one side's indices are null must still hash alike.
     */
    override fun hashCode(): Int = Objects.hash(name, columns, foreignKeys)

    override fun toString(): String =
        "TableInfo{name='$name', columns=$columns, foreignKeys=$foreignKeys, indices=$indices}"

    companion object {
        const val CREATED_FROM_ENTITY = 1
        const val CREATED_FROM_DATABASE = 2

        /** Reads every row of PRAGMA foreign_key_list from the cursor, ordered by key id and sequence. */
        @JvmStatic
        fun readForeignKeyFieldMappings(cursor: Cursor): List<ForeignKeyWithSequence> {
            // The cursor is read from its current position to its end and is never closed here, so
            // the caller owns it.
            val idIndex = cursor.getColumnIndex("id")
            val seqIndex = cursor.getColumnIndex("seq")
            val fromIndex = cursor.getColumnIndex("from")
            val toIndex = cursor.getColumnIndex("to")
            val result = ArrayList<ForeignKeyWithSequence>()
            while (cursor.moveToNext()) {
                result.add(
                    ForeignKeyWithSequence(
                        cursor.getInt(idIndex), cursor.getInt(seqIndex),
                        cursor.getString(fromIndex), cursor.getString(toIndex)
                    )
                )
            }
            // Sorting uses the natural order of ForeignKeyWithSequence, so the from/to pairs of
            // one composite key end up next to each other.
            result.sort()
            return result
        }

        /** Reads one index with PRAGMA index_xinfo; null when its rows cannot be read. */
        @JvmStatic
        fun readIndex(db: FrameworkSQLiteDatabase, name: String, unique: Boolean): IndexInfo? {
            // use closes the cursor on every exit, the early null return included.
            db.query(SimpleSQLiteQuery("PRAGMA index_xinfo(`$name`)")).use { cursor ->
                val seqnoIndex = cursor.getColumnIndex("seqno")
                val cidIndex = cursor.getColumnIndex("cid")
                val nameIndex = cursor.getColumnIndex("name")
                val descIndex = cursor.getColumnIndex("desc")
                if (seqnoIndex == -1 || cidIndex == -1 || nameIndex == -1 || descIndex == -1) return null
                // Both maps are keyed by seqno, so columns and their orders come out sorted by
                // position in the index and stay aligned whatever order the rows arrive in. For
                // example, rows seqno 1 name b desc 0 and seqno 0 name a desc 1 give columns [a,
                // b] and orders [DESC, ASC].
                val columns = TreeMap<Int, String>()
                val orders = TreeMap<Int, String>()
                while (cursor.moveToNext()) {
                    // cid -1 is the rowid, which every index carries and no schema declares.
                    if (cursor.getInt(cidIndex) < 0) continue
                    val seqno = cursor.getInt(seqnoIndex)
                    columns[seqno] = cursor.getString(nameIndex)
                    orders[seqno] = if (cursor.getInt(descIndex) > 0) "DESC" else "ASC"
                }
                return IndexInfo(name, unique, columns.values.toList(), orders.values.toList())
            }
        }
    }
}
