/*
 * equals compares only what the schema check needs, with the type compared through its affinity,
 * so INT and BIGINT count as the same. defaultsMatch decides how default values compare, depending
 * on which side each column was read from. hashCode leaves out the default, so columns that equals
 * accepts still share a hash.
 */
package unnamed

import java.util.Locale
import java.util.Objects
import kotlin.text.contains
import kotlin.text.trim

/**
 * One column of a table, declared by the entity or read from PRAGMA table_info. Columns are equal
 * when name, type affinity, NOT NULL and primary-key position agree; a default value that the
 * entity declares must also be the database's.
 */
class TableColumnInfo(
    val name: String,
    val type: String?,
    val notNull: Boolean,
    val primaryKeyPosition: Int,
    val defaultValue: String?,
    val createdFrom: Int
) {
    /** SQLite's type affinity for the declared type. */
    val affinity: String = affinityOf(type)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TableColumnInfo) return false
        return name == other.name &&
            affinity == other.affinity &&
            notNull == other.notNull &&
            primaryKeyPosition == other.primaryKeyPosition &&
            defaultsMatch(other)
    }

    /**
     * The default is left out because equals can treat different default strings as equal.
     */
    override fun hashCode(): Int = Objects.hash(name, affinity, notNull, primaryKeyPosition)

    override fun toString(): String =
        "Column{name='$name', type='$type', affinity='$affinity', notNull=$notNull, " +
            "primaryKeyPosition=$primaryKeyPosition, defaultValue='${defaultValue ?: "undefined"}'}"

    private fun defaultsMatch(other: TableColumnInfo): Boolean {
        val entity = TableInfo.CREATED_FROM_ENTITY
        val database = TableInfo.CREATED_FROM_DATABASE
        // The side that came from the entity decides: only its declared default is held to.
        return when {
            // An entity that declares no default leaves the database's default free.
            createdFrom == entity && other.createdFrom == database ->
                defaultValue == null || sameDefault(defaultValue, other.defaultValue)
            // The mirror case, where the entity side is other. Two columns from the same source
            // compare defaults exactly.
            createdFrom == database && other.createdFrom == entity ->
                other.defaultValue == null || sameDefault(other.defaultValue, defaultValue)
            else -> defaultValue == other.defaultValue
        }
    }

    private companion object {
        fun affinityOf(type: String?): String {
            // A null type has BLOB affinity.
            val upper = type?.uppercase(Locale.US) ?: return "BLOB"
            // The checks run in SQLite's rule order and the first match wins: "FLOATING POINT" is
            // INTEGER, because it contains INT.
            return when {
                upper.contains("INT") -> "INTEGER"
                upper.contains("CHAR") || upper.contains("CLOB") || upper.contains("TEXT") -> "TEXT"
                // An empty type falls to BLOB; anything unmatched, such as DECIMAL or BOOLEAN, is
                // NUMERIC.
                upper.isEmpty() || upper.contains("BLOB") -> "BLOB"
                upper.contains("REAL") || upper.contains("FLOA") || upper.contains("DOUB") -> "REAL"
                else -> "NUMERIC"
            }
        }

        /** Defaults compare without spaces and without the parentheses SQLite may keep around them. */
        fun sameDefault(declared: String, found: String?): Boolean {
            // A declared default never matches a database column that has none.
            if (found == null) return false
            return strip(declared) == strip(found)
        }

        fun strip(value: String): String {
            var text = value.trim()
            // Peels matching outer parentheses repeatedly: "( (0) )" becomes "0".
            while (text.length >= 2 && text.startsWith("(") && text.endsWith(")")) {
                text = text.substring(1, text.length - 1).trim()
            }
            return text
        }
    }
}
