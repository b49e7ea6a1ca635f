/*
 * One shared instance, built when the companion loads, is returned by getInstance and logs with
 * its class name as prefix.
 */
package unnamed

/**
 * Logs the outcome of the subscription to the "vellefen" broadcast topic.
 */
class VellefenTopicListener private constructor() : TopicLogListener("VellefenTopicListener") {
    companion object {
        private val instance = VellefenTopicListener()

        @JvmStatic
        fun getInstance(): VellefenTopicListener = instance
    }
}
