/*
 * All reads and writes go to one private preferences file. saveUser writes every user field
 * together with the login flag in one commit, and clear wipes the whole file. userDetails and
 * updates build a fresh map on each read.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The saved login session: the customer's fields under the user_* keys of the "VellefenClient"
 * preferences (AkunEdit writes the same keys after a profile update) and the "islogin" flag.
 * The update fields (app_versi, app_kode, app_logs) are read from the same preferences.
 */
class SessionManager(context: Context?) {
    /**
     * context must not be null; a null one throws here, at construction.
     */
    private val prefs: SharedPreferences =
        context!!.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun isLoggedIn(): Boolean = prefs.getBoolean(KEY_LOGIN, false)

    /** Saves the customer and marks the session as logged in. */
    fun saveUser(
        alamat: String, dataAktif: Boolean, docid: String, email: String, gender: String, hp: String,
        langitude: String, latitude: String, nama: String, uid: String, urlImage: String
    ) {
        // commit writes synchronously, so a read right after saveUser sees the new session.
        prefs.edit()
            .putString("user_alamat", alamat)
            .putBoolean("user_data_aktif", dataAktif)
            .putString("user_docid", docid)
            .putString("user_email", email)
            .putString("user_gender", gender)
            .putString("user_hp", hp)
            .putString("user_langitude", langitude)
            .putString("user_latitude", latitude)
            .putString("user_nama", nama)
            .putString("user_uid", uid)
            .putString("user_url_image", urlImage)
            .putBoolean(KEY_LOGIN, true)
            .commit()
    }

    /** The saved customer under the session keys; a missing text reads as "". */
    val userDetails: HashMap<String, Any>
        get() {
            val user = HashMap<String, Any>()
            // Every user key is always in the map: a key never saved reads as an empty string.
            for (key in USER_KEYS) user[key] = prefs.getString(key, "") ?: ""
            // user_data_aktif is kept as a Boolean and defaults to false.
            user["user_data_aktif"] = prefs.getBoolean("user_data_aktif", false)
            return user
        }

    /**
     * Read from the same file; nothing in this class writes isupdate.
     */
    fun isupdate(): Boolean = prefs.getBoolean("isupdate", false)

    /** The saved newer version: app_versi (version code), app_kode (its name) and app_logs. */
    val updates: HashMap<String, String?>
        get() = hashMapOf(
            "app_versi" to prefs.getString("app_versi", null),
            "app_kode" to prefs.getString("app_kode", null),
            "app_logs" to prefs.getString("app_logs", null)
        )

    /** Logout: forgets the customer and the login flag. */
    fun clear() {
        // Removes every key in the file, not only the user ones, so isupdate and the app_* fields
        // are lost too.
        prefs.edit().clear().commit()
    }

    companion object {
        private const val PREF_NAME = "VellefenClient"
        private const val KEY_LOGIN = "islogin"
        /**
         * user_data_aktif is left out because it is a Boolean and is read on its own.
         */
        private val USER_KEYS = listOf(
            "user_docid", "user_nama", "user_hp", "user_email", "user_alamat", "user_gender",
            "user_url_image", "user_latitude", "user_langitude", "user_uid"
        )
    }
}
