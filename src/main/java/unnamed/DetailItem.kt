package unnamed

/**
 * A named item: a parfum of outlet/{id}/parfum (id is the document id), or an item counted in a
 * transaction detail with its qty.
 */
data class DetailItem(
    var id: String = "",
    var nama: String = "",
    var qty: Double = 0.0
)
