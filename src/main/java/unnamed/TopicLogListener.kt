/*
 * Reports a subscription task's outcome under the FCMTopic tag: success at debug level, failure at
 * error level with the exception's message, which prints as null when the task has no exception.
 */
package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs the outcome of a topic subscription under the listener's name.
 */
open class TopicLogListener(private val name: String) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d("FCMTopic", "$name: subscribed")
        } else {
            Log.e("FCMTopic", "$name: " + task.exception?.message)
        }
    }
}
