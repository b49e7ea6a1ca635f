/*
 * Defines one mutable, flat data record with no behaviour of its own. It holds string identifiers
 * and text, boolean flags, nine Firebase Timestamps, four Int totals, a Double distance, a mutable
 * list of DetailModel entries and three nullable string-keyed maps.
 */
package unnamed

import com.google.firebase.Timestamp

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which
 * reflection-based mappers need. Each Timestamp.now() default runs at construction, so a new
 * object starts with all nine times set to the moment it was built. newtrans starts true and the
 * other flags start false. promo, voucher and emoney start as empty maps, not null.
 */
data class PesananModel(
    var id_outlet: String = "",
    var nama_outlet: String = "",
    var logo_outlet: String = "",
    var alamat_outlet: String = "",
    var id_pelanggan: String = "",
    var nama_pelanggan: String = "",
    var alamat: String = "",
    var latitude: String = "",
    var langitude: String = "",
    var hp: String = "",
    var id: String = "",
    var no_nota: String = "",
    var online: Boolean = false,
    var antar: Boolean = false,
    var waktu_terima: Timestamp = Timestamp.now(),
    var waktu_estimasi: Timestamp = Timestamp.now(),
    var waktu_jemput: Timestamp = Timestamp.now(),
    var waktu_proses: Timestamp = Timestamp.now(),
    var waktu_pesan: Timestamp = Timestamp.now(),
    var waktu_konfirmasi: Timestamp = Timestamp.now(),
    var waktu_selesai: Timestamp = Timestamp.now(),
    var waktu_finish: Timestamp = Timestamp.now(),
    var waktu_dibatalkan: Timestamp = Timestamp.now(),
    var status_pengerjaan: String = "",
    var status_pembayaran: Boolean = false,
    var parfum: String = "",
    var keterangan: String = "",
    var total_jarak: Double = 0.0,
    var jam_antar: String = "",
    var metode_pembayaran: String = "",

    var total_harga: Int = 0,
    var total_ongkir: Int = 0,
    var total_potongan: Int = 0,
    var total_dibayar: Int = 0,

    var newtrans: Boolean = true,
    var deposit: Boolean = false,
    var use_deposit: Boolean = false,
    var use_emoney: Boolean = false,

    var dikonfirmasi: String = "",
    var dikonfirmasi_nama: String = "",
    var dijemput: String = "",
    var dijemput_nama: String = "",
    var diterima: String = "",
    var diterima_nama: String = "",
    var dibatalkan: String = "",
    var dibatalkan_nama: String = "",
    var alasan_dibatalkan: String = "",

    var detail: MutableList<DetailModel> = mutableListOf(),

    var promo: MutableMap<String, Any>? = hashMapOf(),
    var voucher: MutableMap<String, Any>? = hashMapOf(),
    var emoney: MutableMap<String, Any>? = hashMapOf(),
)
