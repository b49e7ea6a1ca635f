/*
 * Sorts foreign-key rows by key id, then by column position, so each key's column pairs come out
 * together and in order.
 */
package unnamed

/** One row of PRAGMA foreign_key_list: column pair `sequence` of foreign key `id`. */
class ForeignKeyWithSequence(
    @JvmField val id: Int,
    @JvmField val sequence: Int,
    @JvmField val from: String,
    @JvmField val to: String
) : Comparable<ForeignKeyWithSequence> {

    override fun compareTo(other: ForeignKeyWithSequence): Int {
        val byId = id - other.id
        return if (byId == 0) sequence - other.sequence else byId
    }
}
