package unnamed

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * Colour and permission look-ups on a context, through AndroidX ContextCompat.
 */
object ContextColors {
    @JvmStatic
    fun getColor(context: Context?, id: Int): Int = ContextCompat.getColor(context!!, id)

    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        ContextCompat.checkSelfPermission(context, permission)
}

typealias ResourceColors = ContextColors
