/*
 * A mutable holder: icon may stay null, and judul starts empty.
 */
package unnamed

import android.graphics.drawable.Drawable

/**
 * One row of a menu list: an icon and its title.
 */
class MenuEntry {
    var icon: Drawable? = null
    var judul: String = ""
}
