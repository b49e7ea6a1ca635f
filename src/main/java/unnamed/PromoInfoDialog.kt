/*
 * Supplies InfoDialog's title, empty text and rows for the promos of AppState.selectedOutlet, one
 * row per promo keyed by its name.
 */
package unnamed

import com.vellefen.custom.eatorelaundry.R

/** The selected outlet's promos: name, discount, code (for a voucher) and terms. */
class PromoInfoDialog : InfoDialog() {

    override fun title(): String = getString(R.string.info_promo)

    override fun emptyText(): String = getString(R.string.belum_ada_promo)

    /**
     * Any disc_type other than "%" is shown as a rupiah amount.
     */
    override fun rows(): List<Pair<String, String>> = AppState.selectedOutlet.promo.map { promo ->
        val discount = if (promo.disc_type == "%") getString(R.string.diskon_persen, BasketRowHolder.formatQty(promo.disc_amount))
        else getString(R.string.diskon_rupiah, RegularAdapter.formatPrice(promo.disc_amount.toString()))
        // The row body joins only the present parts by newlines: a voucher with code HEMAT and
        // empty keterangan gives the discount line, then the code line.
        promo.nama to listOfNotNull(
            discount,
            if (promo.voucher && promo.kode_promo.isNotEmpty()) getString(R.string.kode_promo_info, promo.kode_promo) else null,
            promo.keterangan.takeIf { it.isNotEmpty() }
        ).joinToString("\n")
    }
}
