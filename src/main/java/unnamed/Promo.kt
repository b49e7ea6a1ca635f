package unnamed

/**
 * A promo of an outlet, from the back end's outlet data. disc_type is "%" or "Rp"; a voucher
 * promo applies when its kode_promo is typed and the basket holds one of berlaku_produk.
 */
data class Promo(
    var id: String = "",
    var nama: String = "",
    var disc_type: String = "",
    var disc_amount: Double = 0.0,
    var kode_promo: String = "",
    var voucher: Boolean = false,
    var berlaku_produk: List<ServiceModel> = arrayListOf(),
    var keterangan: String = ""
)
