/*
 * Supplies the InfoDialog base with a title and label/value rows. The reach row always comes
 * first, followed by one row per fee range or a single row naming the fee type.
 */
package unnamed

import com.vellefen.custom.eatorelaundry.R

/** The selected outlet's delivery fee: its reach and, for a fee by distance, the price of each range. */
class OngkirInfoDialog : InfoDialog() {

    override fun title(): String = getString(R.string.info_ongkir)

    override fun rows(): List<Pair<String, String>> {
        val outlet = AppState.selectedOutlet
        // jarak_sekarang is rounded to two decimals by scaling: 3.14159 times 100 is 314.159,
        // which rounds to 314 and divides back to 3.14.
        val reach = getString(R.string.jangkauan_maksimal) to
                getString(R.string.jarak_km, outlet.jarak, "${Math.round(outlet.jarak_sekarang * 100.0) / 100.0}")
        // Type "2" is a fee by distance, "1" is set by the outlet, anything else is free.
        val fees = when (outlet.ongkir_jenis) {
            "2" -> outlet.ongkir_tarif.map {
                // A missing km_awal or km_akhir key shows as empty text rather than null.
                getString(R.string.rentang_km, it["km_awal"].orEmpty(), it["km_akhir"].orEmpty()) to RegularAdapter.formatPrice(it["harga"])
            }
            "1" -> listOf(getString(R.string.ditentukan_outlet) to "")
            else -> listOf(getString(R.string.gratis_ongkir) to "")
        }
        return listOf(reach) + fees
    }
}
