/*
 * Mutable data holder for a user record; docid and alamat default to empty, data_aktif to false,
 * the rest to "1".
 */
package unnamed

data class UserModel(
    var docid: String = "",
    var data_aktif: Boolean = false,
    var alamat: String = "",
    var email: String = "1",
    var gender: String = "1",
    var hp: String = "1",
    var langitude: String = "1",
    var latitude: String = "1",
    var nama: String = "1",
    var uid: String = "1",
    var url_image: String = "1"
)
