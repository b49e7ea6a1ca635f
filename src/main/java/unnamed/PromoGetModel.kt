/*
 * Holds promo fields with empty or zero defaults, so it can be built without any arguments.
 */
package unnamed

data class PromoGetModel (
        var id: String = "",
        var nama: String = "",
        var tipe: String = "",
        var jumlah: String = "",
        var total: String = "",
        var layanan: String = "",
        var subtotal: Int = 0,
        var kode: String = "",
        var status: Boolean = false
)
