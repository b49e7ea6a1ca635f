/*
 * A plain enum holding only these two constants and no other members.
 */
package unnamed

/** How SQLite journals writes: a rollback journal that is truncated, or write-ahead logging. */
enum class JournalMode {
    TRUNCATE,
    WRITE_AHEAD_LOGGING
}
