/*
 * Defines one mutable record of strings, numbers, nullable Firebase Timestamps, nested DetailItem
 * and PromoGetModel lists, a string map and a list of string maps, all of which can be built empty
 * and filled field by field.
 */
package unnamed

import com.google.firebase.Timestamp

/**
 * Since every parameter has a default, Kotlin also emits a no-argument constructor on the JVM,
 * which Firestore's toObject mapping needs, and the var properties give it setters. The Timestamp
 * fields start null instead of a placeholder time, and each object gets its own new mutable
 * collections.
 */
data class DetailModel(
    var id_paket: String = "",
    var nama_paket: String = "",
    var id_layanan: String = "",
    var nama_layanan: String = "",
    var img_layanan: String = "",
    var biaya: String = "",
    var waktu: String = "",
    var satuan: String = "",
    var satuan_baru: String = "",
    var qty: Double = 0.0,
    var min_order: String = "",
    var total_detail: Int = 0,
    var proses: String = "",
    var joblist: String = "",
    var rak_masuk: String = "",
    var rak_keluar: String = "",
    var dicuci: String = "",
    var dicuci_nama: String = "",
    var dikeringkan: String = "",
    var dikeringkan_nama: String = "",
    var disetrika: String = "",
    var disetrika_nama: String = "",
    var diselesaikan: String = "",
    var diselesaikan_nama: String = "",
    var diambilkan: String = "",
    var diambilkan_nama: String = "",
    var waktu_cuci: Timestamp? = null,
    var waktu_kering: Timestamp? = null,
    var waktu_setrika: Timestamp? = null,
    var waktu_antri: Timestamp? = null,
    var waktu_selesai: Timestamp? = null,
    var waktu_diambil: Timestamp? = null,
    var waktu_diantar: Timestamp? = null,
    var item: List<DetailItem> = mutableListOf(),
    var promo: List<PromoGetModel> = mutableListOf(),
    var deposit: MutableMap<String,String> = hashMapOf(),
    var list_foto: MutableList<Map<String, String>> = mutableListOf()
)
