/*
 * Holds one service record as mutable nullable strings plus three flags; every parameter has a
 * default, so it can be built with no arguments, with favorite and selected false and data_aktif
 * true.
 */
package unnamed

data class ServiceModel(var id: String? = null, var nama: String? = null, var biaya: String? = null,
                        var waktu: String? = null, var satuan: String? = null, var satuan_baru: String? = null, var gambar: String? = null,
                        var id_paket: String? = null, var nama_paket: String? = null, var joblist: String? = null,
                        var favorite: Boolean = false, var keterangan: String? = null, var data_aktif: Boolean = true,
                        var min_order: String? = null,
                        var selected: Boolean = false) {

    /**
     * The text is labelled LayananModel rather than the class name and lists all fifteen
     * properties in constructor order; equals and hashCode still come from the data class.
     */
    override fun toString(): String {
        return "LayananModel(" +
                "id=$id, " +
                "nama=$nama, " +
                "biaya=$biaya, " +
                "waktu=$waktu, " +
                "satuan=$satuan, " +
                "satuan_baru=$satuan_baru, " +
                "gambar=$gambar, " +
                "id_paket=$id_paket, " +
                "nama_paket=$nama_paket, " +
                "joblist=$joblist, " +
                "favorite=$favorite, " +
                "keterangan=$keterangan, " +
                "data_aktif=$data_aktif, " +
                "min_order=$min_order, " +
                "selected=$selected)"
    }
}
