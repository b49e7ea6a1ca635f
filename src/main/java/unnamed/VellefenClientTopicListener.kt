package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs the outcome of the subscription to the "bilasclient" topic of all customers.
 */
class VellefenClientTopicListener private constructor() : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Log.d("FCMTopic", "VellefenClientTopicListener: subscribed")
        } else {
            Log.e("FCMTopic", "VellefenClientTopicListener: " + task.exception?.message)
        }
    }

    companion object {
        private val instance = VellefenClientTopicListener()

        @JvmStatic
        fun getInstance(): VellefenClientTopicListener = instance
    }
}
