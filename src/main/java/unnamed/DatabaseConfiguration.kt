package unnamed

import android.content.Context
import java.util.concurrent.Executor

/**
 * What the builder hands to a database when it is built: where the file is, how its open helper
 * is made, and how queries may run.
 */
class DatabaseConfiguration(
    @JvmField val context: Context?,
    @JvmField val name: String?,
    @JvmField val sqliteOpenHelperFactory: SupportSQLiteOpenHelper.Factory,
    @JvmField val callbacks: List<DatabaseCallback>?,
    @JvmField val queryExecutor: Executor,
    @JvmField val journalMode: JournalMode,
    @JvmField val allowMainThreadQueries: Boolean,
    @JvmField val multiInstanceInvalidation: Boolean
)
