package unnamed

/** One index made by CREATE INDEX: its columns in key order, each ASC or DESC. */
data class IndexInfo(
    val name: String,
    val unique: Boolean,
    val columns: List<String>,
    val orders: List<String>
)
