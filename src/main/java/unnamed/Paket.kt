package unnamed

/**
 * A service category of an outlet (for example "Kiloan") with its services, from the back end's
 * outlet data.
 */
data class Paket(
    var id: String = "",
    var nama: String = "",
    var gambar: String = "",
    var layanan: List<ServiceModel> = arrayListOf()
)
