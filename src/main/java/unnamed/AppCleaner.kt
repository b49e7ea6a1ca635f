/*
 * Drops only Glide's memory caches and leaves the disk cache alone; Glide requires this call on
 * the main thread.
 */
package unnamed

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Clears what the app keeps in memory of loaded images; the callers delete the cache folder
 * (which also holds the image disk cache) right after.
 */
object AppCleaner {
    @JvmStatic
    fun clear(context: Context) {
        Glide.get(context).clearMemory()
    }
}
