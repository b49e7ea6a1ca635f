package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs the outcome of the subscription to the "vellefen" broadcast topic.
 */
class VellefenTopicListener private constructor() : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d("FCMTopic", "VellefenTopicListener: subscribed")
        } else {
            Log.e("FCMTopic", "VellefenTopicListener: " + task.exception?.message)
        }
    }

    companion object {
        private val instance = VellefenTopicListener()

        @JvmStatic
        fun getInstance(): VellefenTopicListener = instance
    }
}
