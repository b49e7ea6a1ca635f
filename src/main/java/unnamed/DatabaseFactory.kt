/*
 * build loads the generated implementation by name through klass's class loader, creates it with
 * its no-argument constructor and hands it one configuration. Every database made here shares one
 * daemon query thread, the truncate journal mode and a framework open helper.
 */
package unnamed

import android.content.Context
import com.vellefen.custom.eatorelaundry.database.dbApp
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Builds a database from its abstract class; the implementation is the class named `<class>_Impl`. */
object DatabaseFactory {
    /**
     * A daemon thread, so the query thread never keeps the process alive.
     */
    private val queryExecutor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "database-query").apply { isDaemon = true }
    }

    @JvmStatic
    fun <T : dbApp> databaseBuilder(context: Context?, klass: Class<T>, name: String): Builder<T> {
        return Builder(context, klass, name)
    }

    /** Closes the connection of a database built here, once its caller is done with it. */
    @JvmStatic
    fun close(database: dbApp) {
        (database.openHelper.writableDatabase as FrameworkSQLiteDatabase).delegate.close()
    }

    class Builder<T : dbApp>(
        private val context: Context?,
        private val klass: Class<T>,
        private val name: String
    ) {
        var allowMainThreadQueries = false

        fun allowMainThreadQueries(): Builder<T> {
            allowMainThreadQueries = true
            return this
        }

        fun build(): T {
            // Class.forName throws ClassNotFoundException when no such class exists, and
            // getDeclaredConstructor requires a no-argument constructor.
            val implementation = Class.forName(klass.name + "_Impl", true, klass.classLoader)
            @Suppress("UNCHECKED_CAST")
            val database = implementation.getDeclaredConstructor().newInstance() as T
            database.init(
                DatabaseConfiguration(
                    context, name, SupportSQLiteOpenHelper.Factory { FrameworkOpenHelper(it) }, null,
                    queryExecutor, JournalMode.TRUNCATE, allowMainThreadQueries, false
                )
            )
            return database
        }
    }
}
