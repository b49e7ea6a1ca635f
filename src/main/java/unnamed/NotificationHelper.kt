/*
 * Looks up the system service once, at construction, and casts it; that manager is then reused for
 * the helper's whole lifetime.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context

/** Gives the system's notification manager, with which a shown notification is cancelled. */
class NotificationHelper(context: Context) {
    val manager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
