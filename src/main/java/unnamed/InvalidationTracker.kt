/*
 * Only database is kept from the constructor arguments. The pending flag is cleared by
 * refreshRunnable, and syncTriggers does nothing.
 */
package unnamed

import com.vellefen.custom.eatorelaundry.database.dbApp
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Follows writes to the database's tables for observers. The app registers no observer, so no
 * triggers are needed and a refresh has nobody to tell; it only ends the pending state so that
 * the next finished transaction can queue one again.
 */
class InvalidationTracker(
    val database: dbApp,
    shadowTablesMap: Map<String, String>,
    viewTables: Map<String, Set<String>>,
    vararg tableNames: String
) {
    /** True while a refresh is queued on the database's query executor. */
    val pendingRefresh = AtomicBoolean(false)

    /**
     * When it runs, it only sets the flag back to false.
     */
    val refreshRunnable = Runnable { pendingRefresh.set(false) }

    /** Brings the tracking triggers in line with the observers; with none there are none to make. */
    fun syncTriggers(database: SupportSQLiteDatabase) {
    }
}
