package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs the outcome of the subscription to the signed-in customer's own topic (its document id).
 */
class OwnerTopicListener private constructor() : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d("FCMTopic", "OwnerTopicListener: subscribed")
        } else {
            Log.e("FCMTopic", "OwnerTopicListener: " + task.exception?.message)
        }
    }

    companion object {
        private val instance = OwnerTopicListener()

        @JvmStatic
        fun getInstance(): OwnerTopicListener = instance
    }
}
