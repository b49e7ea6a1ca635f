/*
 * Holds one customer's rated review of an outlet; every field has a default, and waktu defaults to
 * the creation time.
 */
package unnamed

import com.google.firebase.Timestamp

data class ReviewModel (
    var id : String = "",
    var id_transaksi : String = "",
    var id_outlet : String = "",
    var id_pelanggan : String = "",
    var nama_pelanggan : String = "",
    var komentar : String = "",
    var rating : Int = 0,
    var url_image : String = "",
    var waktu : Timestamp = Timestamp.now()
)
