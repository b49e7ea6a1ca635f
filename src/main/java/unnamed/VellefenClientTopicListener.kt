/*
 * getInstance always hands out one instance, built when the companion loads; its log lines are
 * prefixed with the class name.
 */
package unnamed

/**
 * Logs the outcome of the subscription to the "bilasclient" broadcast topic.
 */
class VellefenClientTopicListener private constructor() : TopicLogListener("VellefenClientTopicListener") {
    companion object {
        private val instance = VellefenClientTopicListener()

        @JvmStatic
        fun getInstance(): VellefenClientTopicListener = instance
    }
}
