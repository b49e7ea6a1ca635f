/*
 * onCreate builds the tables and checks them. onUpgrade always throws, so any version change stops
 * the open. onOpen either compares the stored hash or, for a file without the master table,
 * validates the schema and writes the master row. The delegate supplies the version and both
 * schema steps, so the hashes and the version must describe the same schema.
 */
package unnamed

/**
 * Owns the schema of one database: creates it in a new file, and on every open checks the
 * identity hash stored in room_master_table. A database without that table is validated against
 * the expected schema and then stamped with the hash.
 */
class RoomOpenHelper(
    private val configuration: DatabaseConfiguration,
    private val delegate: Callback,
    private val identityHash: String,
    private val legacyHash: String
) {
    /**
     * Read from the delegate, so the version and the tables it creates come from one place.
     */
    val version: Int
        get() = delegate.version

    /** The generated part: the schema's version, its CREATE statements and its check. */
    abstract class Callback(@JvmField val version: Int) {
        abstract fun createAllTables(db: SupportSQLiteDatabase)
        abstract fun validateMigration(db: SupportSQLiteDatabase): ValidationResult
    }

    fun onCreate(db: SupportSQLiteDatabase) {
        delegate.createAllTables(db)
        // CREATE TABLE IF NOT EXISTS keeps a table that a file already had, so check what is there.
        validate(db)
    }

    fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        throw IllegalStateException(
            "A migration of ${configuration.name} from $oldVersion to $newVersion was required but none exists."
        )
    }

    fun onOpen(db: SupportSQLiteDatabase) {
        // The cast requires the framework-backed database; any other SupportSQLiteDatabase throws
        // ClassCastException.
        val frameworkDb = db as FrameworkSQLiteDatabase
        if (hasMasterTable(frameworkDb)) {
            // Reads the stored hash from the row at MASTER_ROW; use closes the cursor.
            val found = frameworkDb.query(
                SimpleSQLiteQuery("SELECT identity_hash FROM room_master_table WHERE id = ? LIMIT 1", arrayOf(MASTER_ROW))
            ).use { if (it.moveToFirst()) it.getString(0) else null }
            // Either hash is accepted. A missing row gives null, which matches neither, so the
            // open throws.
            if (found != identityHash && found != legacyHash) {
                throw IllegalStateException(
                    "Cannot verify the data integrity of ${configuration.name}: its schema changed without a new " +
                        "version number. Expected identity hash: $identityHash, found: $found"
                )
            }
        } else {
            // The schema is checked first, so a wrong schema throws before any hash is written.
            validate(db)
            frameworkDb.delegate.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            // INSERT OR REPLACE keeps a single master row at the fixed id, so stamping again
            // cannot add rows.
            frameworkDb.delegate.execSQL(
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(?, ?)",
                arrayOf<Any>(MASTER_ROW, identityHash)
            )
        }
    }

    private fun validate(db: SupportSQLiteDatabase) {
        val result = delegate.validateMigration(db)
        if (!result.isValid) {
            throw IllegalStateException("${configuration.name} has an invalid schema: ${result.expectedFoundMsg}")
        }
    }

    private fun hasMasterTable(db: FrameworkSQLiteDatabase): Boolean {
        // moveToFirst is true only when sqlite_master lists a table of that name.
        return db.query(
            SimpleSQLiteQuery("SELECT 1 FROM sqlite_master WHERE type = ? AND name = ?", arrayOf("table", "room_master_table"))
        ).use { it.moveToFirst() }
    }

    private companion object {
        const val MASTER_ROW = 42
    }
}
