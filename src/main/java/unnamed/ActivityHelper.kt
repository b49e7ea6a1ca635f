/*
 * Colours the status bar of the given activity; @JvmStatic lets Java screens call
 * ActivityHelper.setup(activity) without INSTANCE.
 */
package unnamed

import android.app.Activity
import androidx.core.content.ContextCompat
import com.vellefen.custom.eatorelaundry.R

/**
 * Window set-up shared by the screens: the status bar takes the app's dark primary colour.
 */
object ActivityHelper {
    @JvmStatic
    fun setup(activity: Activity) {
        activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
    }
}
