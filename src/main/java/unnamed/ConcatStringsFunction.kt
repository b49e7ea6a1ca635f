package unnamed

import kotlin.coroutines.CoroutineContext.Element as Payload

/**
 * Folds payloads into a list: "" then a gives "a", then b gives "a, b".
 */
object ConcatStringsFunction : Function2<String, Payload, String> {
    override fun invoke(p1: String, p2: Payload): String =
        if (p1.isEmpty()) p2.toString() else "$p1, $p2"
}
