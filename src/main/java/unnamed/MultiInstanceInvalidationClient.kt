package unnamed

import android.content.Context
import java.util.concurrent.Executor

/**
 * Stand-in for the client that shares table invalidations between processes: the app opens
 * notification.db from one process and its builder never turns multi-instance invalidation on.
 */
class MultiInstanceInvalidationClient(
    context: Context?,
    name: String?,
    invalidationTracker: InvalidationTracker,
    executor: Executor
)
