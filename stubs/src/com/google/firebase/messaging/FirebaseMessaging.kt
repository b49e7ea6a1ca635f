// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the set of subscribed topics.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Collections

class FirebaseMessaging private constructor() {

    fun subscribeToTopic(topic: String): Task<Void> = change(topic) { subscribed.add(topic) }

    fun unsubscribeFromTopic(topic: String): Task<Void> = change(topic) { subscribed.remove(topic) }

    /** Like FCM, a topic name must match [a-zA-Z0-9-_.~%]{1,900}; another name fails the task. */
    private fun change(topic: String, action: () -> Unit): Task<Void> {
        if (!topic.matches(Regex("[a-zA-Z0-9-_.~%]{1,900}"))) {
            return Tasks.forException(IllegalArgumentException("Invalid topic name: $topic"))
        }
        action()
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()
        /**
         * Subscriptions stay in process memory and never reach a server, so they vanish on
         * restart; real ones are held by FCM for the app instance.
         */
        private val subscribed: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

        /** Test hook: the topics this device is subscribed to now. */
        @JvmStatic
        val topics: Set<String> get() = synchronized(subscribed) { LinkedHashSet(subscribed) }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
