package unnamed

import java.util.Date

/**
 * Holds one outlet's data as mutable properties, each with a default, so an instance can be built
 * with no arguments and filled in later. Because it is a data class, equals, hashCode and copy use
 * every constructor property; changing a property after the object is put in a hash-based set or
 * map changes its hash. copy is shallow, so copies share the same list and map objects. Each
 * default collection expression runs again per construction, so instances never share defaults.
 */
data class Outlet(
        var id: String? = null,
        var nama: String = "",
        var alamat: String = "",
        var latitude: String = "",
        var langitude: String = "",
        var telepon: String? = null,
        var url_image: String? = null,
        var url_banner: String? = null,
        var provinsi: String? = null,
        var kota: String? = null,
        var kecamatan: String? = null,
        var footer: String? = null,
        var min_order: String? = null,
        var tipe: String? = null,
        var aktif_sampai: Date? = null,
        var jarak: String = "",
        var dibuat_tgl: Date? = null,
        var ongkir_jenis: String = "0",
        var ongkir_tarif: List<Map<String, String?>> = arrayListOf(),
        var jarak_sekarang: Double = 0.0,
        var available: Boolean = false,
        var open: Boolean = false,
        var biaya_ongkir: String = "0",
        var free_ongkir: Boolean = false,
        var isOpen24H: Boolean = false,
        var promo: MutableList<Promo> = arrayListOf(),
        var preview_promo1: String = "",
        var preview_promo2: String = "",
        var isPromo: Boolean = false,
        var sehari_jadi: Boolean = false,
        var autokonfirm: Boolean = false,
        var total_rating : Double = 0.0,
        var total_review : Int = 0,
        var review: List<ReviewModel> = arrayListOf(),
        var paket: List<Paket> = arrayListOf(),
        var jadwal: Map<String, List<String>> = hashMapOf(),
        var antarjemput_baru: List<Map<String, String>> = arrayListOf(),
        var list_banner: List<Map<String, String?>> = arrayListOf()

){
        // Replaces the generated toString, printing the prefix "OutletModel" instead of the class
        // name.
        override fun toString(): String {
                // Lists properties in declaration order. Null values print as "null", and nested
                // lists print through their elements' own toString.
                return "OutletModel(id=$id, nama=$nama, alamat=$alamat, latitude=$latitude, langitude=$langitude, telepon=$telepon, url_image=$url_image, url_banner=$url_banner, provinsi=$provinsi, kota=$kota, kecamatan=$kecamatan, footer=$footer, min_order=$min_order, tipe=$tipe, aktif_sampai=$aktif_sampai, jarak=$jarak, dibuat_tgl=$dibuat_tgl, ongkir_jenis=$ongkir_jenis, ongkir_tarif=$ongkir_tarif, jarak_sekarang=$jarak_sekarang, available=$available, open=$open, biaya_ongkir=$biaya_ongkir, free_ongkir=$free_ongkir, isOpen24H=$isOpen24H, promo=$promo, preview_promo1=$preview_promo1, preview_promo2=$preview_promo2, isPromo=$isPromo, sehari_jadi=$sehari_jadi, autokonfirm=$autokonfirm, total_rating=$total_rating, total_review=$total_review, review=$review, paket=$paket, jadwal=$jadwal, antarjemput_baru=$antarjemput_baru, list_banner=$list_banner)"
        }


}
