package unnamed

/** One foreign key of a table: the table it points at, its actions and its column pairs. */
data class ForeignKeyInfo(
    val referenceTable: String?,
    val onDelete: String?,
    val onUpdate: String?,
    val columnNames: List<String>,
    val referenceColumnNames: List<String>
)
