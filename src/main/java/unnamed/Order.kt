package unnamed

import com.google.firebase.Timestamp

/**
 * A package (langganan) of the customer, a document of pelanggan/{id}/langganan: a quota of one
 * service at one outlet until it expires. Every property has a default, so Firestore's toObject
 * finds the no-argument constructor; id is the document id, set after reading.
 */
data class Order(
    var id: String = "",
    var id_outlet: String = "",
    var nama_outlet: String = "",
    var id_paket: String = "",
    var nama: String = "",
    var id_layanan: String = "",
    var nama_layanan: String = "",
    var satuan: String = "",
    var kuota: Double = 0.0,
    var sisa_kuota: Double = 0.0,
    var harga: Int = 0,
    var expired: Timestamp? = null
)
