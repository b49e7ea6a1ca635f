/*
 * Wraps each screen's base context in one whose configuration carries the stored locale, before
 * the activity's resources exist, so every string resolves in that language whatever the device
 * language is.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatActivity
import com.vellefen.custom.eatorelaundry.R
import java.util.Locale

/**
 * Base of the app's screens: every screen is shown in the language chosen at login or in the
 * settings (SELECTED_LANGUAGE in the preferences named after the app; "id" by default, or "en").
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val prefs = newBase.getSharedPreferences(newBase.getString(R.string.app_name), Context.MODE_PRIVATE)
        // A stored empty string also falls back to id, so Locale never receives an empty language
        // tag.
        val language = prefs.getString("SELECTED_LANGUAGE", "id").takeUnless { it.isNullOrEmpty() } ?: "id"
        val locale = Locale(language)
        val config = Configuration(newBase.resources.configuration)
        config.setLocale(locale)
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }
}
