/*
 * Supplies InfoDialog's title and rows from AppState.selectedOutlet.
 */
package unnamed

import com.vellefen.custom.eatorelaundry.R

/** The selected outlet's rating and its reviews: customer, stars and comment. */
class RatingInfoDialog : InfoDialog() {

    override fun title(): String {
        val outlet = AppState.selectedOutlet
        // Rounds to two decimals: a total_rating of 4.666 shows as 4.67.
        return getString(R.string.info_rating, "${Math.round(outlet.total_rating * 100.0) / 100.0}", outlet.total_review)
    }

    override fun emptyText(): String = getString(R.string.belum_ada_ulasan)

    /**
     * Ratings are clamped to 0..5, so a rating of 7 shows five filled stars and 0 shows five empty
     * ones.
     */
    override fun rows(): List<Pair<String, String>> = AppState.selectedOutlet.review.map {
        "${it.nama_pelanggan}  " + "★".repeat(it.rating.coerceIn(0, 5)) + "☆".repeat(5 - it.rating.coerceIn(0, 5)) to it.komentar
    }
}
