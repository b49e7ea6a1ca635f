/*
 * Wraps a SQLite open helper so that transactions, queries and compiled statements run on its
 * writable framework database, after checks on the calling thread. init must run before any other
 * method, because openHelper and queryExecutor are lateinit and are filled there from the
 * DatabaseConfiguration, together with the callbacks, the main-thread flag and the journal mode.
 * Writes follow beginTransaction, setTransactionSuccessful and endTransaction in that order. Begin
 * syncs the invalidation tracker's triggers first, and the end of the outermost transaction queues
 * one tracker refresh on the tracker database's query executor. Subclasses supply the open helper,
 * the invalidation tracker and the notification DAO.
 */
package com.vellefen.custom.eatorelaundry.database

import android.database.Cursor
import android.os.CancellationSignal
import android.os.Looper
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantReadWriteLock
import unnamed.CompiledStatement
import unnamed.DatabaseCallback
import unnamed.FrameworkOpenHelper
import unnamed.FrameworkSQLiteDatabase
import unnamed.InvalidationTracker
import unnamed.JournalMode
import unnamed.MultiInstanceInvalidationClient
import unnamed.NotificationDao
import unnamed.QueryCursorFactory
import unnamed.DatabaseConfiguration
import unnamed.SupportSQLiteDatabase
import unnamed.SupportSQLiteOpenHelper
import unnamed.SupportSQLiteQuery

abstract class dbApp {
    /**
     * Handed out only as its read lock, through getCloseLock.
     */
    @JvmField
    val closeLock = ReentrantReadWriteLock()
    lateinit var queryExecutor: Executor
    lateinit var openHelper: SupportSQLiteOpenHelper

    var allowMainThreadQueries = false

    var writeAheadLoggingEnabled = false
    /**
     * Holds a per-thread value; while it is non-null outside a transaction,
     * assertNotSuspendingTransaction throws.
     */
    val suspendingTransactionId = ThreadLocal<Int>()

    @Deprecated("Deprecated in Java")
    var callbacks: List<DatabaseCallback>? = null

    @Volatile
    @Deprecated("Deprecated in Java")
    var database: SupportSQLiteDatabase? = null
    abstract val notificationDao: NotificationDao

    init {
        ConcurrentHashMap<String, Any>()
    }

    /**
     * Built while the base class is being constructed, so the createInvalidationTracker override
     * runs before any subclass property has been initialized and must not depend on one.
     */
    val invalidationTracker: InvalidationTracker = createInvalidationTracker()

    abstract fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper
    abstract fun createInvalidationTracker(): InvalidationTracker

    @Suppress("UNCHECKED_CAST")
    fun init(configuration: DatabaseConfiguration) {
        // Assigned first, because every later step and every other method reads openHelper.
        openHelper = createOpenHelper(configuration)
        if (openHelper is FrameworkOpenHelper) {
            val helper =
                openHelper as FrameworkOpenHelper
            helper.databaseConfiguration = configuration
        }
        // Write-ahead logging is on only when the journal mode is WRITE_AHEAD_LOGGING; any other
        // mode turns it off, and the writeAheadLoggingEnabled field below is set from the same
        // test.
        openHelper.setWriteAheadLoggingEnabled(
            configuration.journalMode == JournalMode.WRITE_AHEAD_LOGGING
        )
        callbacks = configuration.callbacks
        queryExecutor = configuration.queryExecutor
        ArrayDeque<Any>()
        allowMainThreadQueries = configuration.allowMainThreadQueries
        writeAheadLoggingEnabled = configuration.journalMode == JournalMode.WRITE_AHEAD_LOGGING
        if (configuration.multiInstanceInvalidation) {
            MultiInstanceInvalidationClient(
                configuration.context,
                configuration.name,
                invalidationTracker,
                invalidationTracker.database.queryExecutor
            )
        }
    }

    /**
     * Throws only when main-thread queries are off and the caller is the main looper's thread; any
     * background thread passes.
     */
    open fun assertNotMainThread() {
        if (!allowMainThreadQueries && Looper.getMainLooper().thread === Thread.currentThread()) {
            throw IllegalStateException(
                "Cannot access database on the main thread since" + " it may potentially lock the UI for a long period of time."
            )
        }
    }

    fun assertNotSuspendingTransaction() {
        // A thread that still holds a suspending-transaction id, but whose database has no open
        // transaction, is rejected. The same id inside an open transaction passes.
        if (!inTransaction() && suspendingTransactionId.get() != null) {
            throw IllegalStateException(
                "Cannot access database on a different coroutine"
                        + " context inherited from a suspending transaction."
            )
        }
    }

    fun inTransaction(): Boolean {
        // Each transaction method casts the writable database to FrameworkSQLiteDatabase, so a
        // helper that returns any other type fails here with a ClassCastException.
        return (openHelper.writableDatabase as FrameworkSQLiteDatabase).delegate.inTransaction()
    }

    fun beginTransaction() {
        assertNotMainThread()
        val database = openHelper.writableDatabase
        // The triggers are synced on the same writable database before the framework transaction
        // is opened.
        invalidationTracker.syncTriggers(database)
        (database as FrameworkSQLiteDatabase).delegate.beginTransaction()
    }

    fun endTransaction() {
        (openHelper.writableDatabase as FrameworkSQLiteDatabase).delegate.endTransaction()
        if (!inTransaction()) {
            // schedule a single tracker refresh once the outermost transaction has ended
            val tracker = invalidationTracker
            // While pendingRefresh is already true, ending more transactions queues no further
            // refresh.
            if (tracker.pendingRefresh.compareAndSet(false, true)) {
                tracker.database.queryExecutor.execute(tracker.refreshRunnable)
            }
        }
    }

    fun setTransactionSuccessful() {
        (openHelper.writableDatabase as FrameworkSQLiteDatabase).delegate.setTransactionSuccessful()
    }

    fun query(
        sqlQuery: SupportSQLiteQuery,
        signal: CancellationSignal?
    ): Cursor {
        assertNotMainThread()
        assertNotSuspendingTransaction()
        // With a cancellation signal, the framework's raw query is called with a
        // QueryCursorFactory built from the query object and an empty argument array. Without one,
        // the helper's own query path is used.
        return if (signal != null) {
            val db =
                openHelper.writableDatabase as FrameworkSQLiteDatabase
            db.delegate.rawQueryWithFactory(
                QueryCursorFactory(db, sqlQuery),
                sqlQuery.sql,
                FrameworkSQLiteDatabase.EMPTY_STRING_ARRAY,
                null,
                signal
            )
        } else {
            openHelper.writableDatabase.query(sqlQuery)
        }
    }

    fun query(sqlQuery: SupportSQLiteQuery): Cursor {
        return query(sqlQuery,null)
    }

    /**
     * Goes through the same thread checks as query, then wraps the framework statement in
     * CompiledStatement.
     */
    fun compileStatement(sql: String): CompiledStatement {
        assertNotMainThread()
        assertNotSuspendingTransaction()
        val db =
            openHelper.writableDatabase as FrameworkSQLiteDatabase
        return CompiledStatement(db.delegate.compileStatement(sql))
    }

    fun getCloseLock(): Lock {
        return closeLock.readLock()
    }

    fun isOpen(): Boolean {
        val db = database
        // Reading the volatile field once into db keeps the null check and the isOpen call on the
        // same instance.
        return db != null && (db as FrameworkSQLiteDatabase).delegate.isOpen()
    }
}
