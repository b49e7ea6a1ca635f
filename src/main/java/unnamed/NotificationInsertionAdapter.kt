/*
 * Callers take a statement with acquire, fill it with bind and hand it back with release. The flag
 * and the volatile field together let one compiled statement be reused across threads, while a
 * second caller at the same moment never shares it.
 */
package unnamed

import android.database.sqlite.SQLiteStatement
import com.vellefen.custom.eatorelaundry.database.dbApp
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Inserts NotificationEntity rows. acquire lends out one compiled INSERT (a fresh one while that is
 * lent), bind fills it from an entity, release takes it back. An id of 0 lets SQLite pick the id.
 */
class NotificationInsertionAdapter(private val database: dbApp) {
    /**
     * True while the shared statement is out; compareAndSet lets only one caller win it at a time.
     */
    private val lent = AtomicBoolean(false)
    @Volatile
    private var shared: CompiledStatement? = null

    fun acquire(): CompiledStatement {
        database.assertNotMainThread()
        // A caller who loses the race gets its own freshly compiled INSERT instead of waiting.
        if (!lent.compareAndSet(false, true)) return database.compileStatement(INSERT_SQL)
        // The shared statement is compiled lazily by the first winner and reused after that.
        return shared ?: database.compileStatement(INSERT_SQL).also { shared = it }
    }

    fun bind(statement: CompiledStatement, entity: NotificationEntity) {
        val sql = statement.delegate
        sql.bindLong(1, entity.id.toLong())
        bindText(sql, 2, entity.title)
        bindText(sql, 3, entity.body)
        bindText(sql, 4, entity.notransaksi)
        bindText(sql, 5, entity.jenis)
        bindText(sql, 6, entity.image)
        bindText(sql, 7, entity.idx)
        bindText(sql, 8, entity.waktu)
        sql.bindLong(9, entity.status.toLong())
    }

    fun release(statement: CompiledStatement) {
        // Only the shared statement clears the flag; returning a freshly compiled one leaves the
        // flag as it is.
        if (statement === shared) lent.set(false)
    }

    private fun bindText(sql: SQLiteStatement, index: Int, value: String?) {
        // A null value binds SQL NULL, because bindString rejects null.
        if (value == null) sql.bindNull(index) else sql.bindString(index, value)
    }

    private companion object {
        /**
         * OR ABORT makes an insert with an existing id fail. nullif turns a bound 0 into NULL, and
         * the nine placeholders follow bind's order 1 to 9.
         */
        const val INSERT_SQL = "INSERT OR ABORT INTO `notification` (`id`,`title`,`body`,`notransaksi`,`jenis`," +
            "`image`,`idx`,`waktu`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"
    }
}
