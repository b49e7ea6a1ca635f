/*
 * One shared instance is created with the companion object under a fixed log tag; the private
 * constructor leaves getInstance as the only way to reach it.
 */
package unnamed

/**
 * Logs the outcome of the subscription to the signed-in customer's own topic (its document id).
 */
class OwnerTopicListener private constructor() : TopicLogListener("OwnerTopicListener") {
    companion object {
        private val instance = OwnerTopicListener()

        @JvmStatic
        fun getInstance(): OwnerTopicListener = instance
    }
}
