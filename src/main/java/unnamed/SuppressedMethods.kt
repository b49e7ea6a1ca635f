/*
 * Looks up Throwable.addSuppressed(Throwable) by reflection once, when the object is first used,
 * and keeps the method or null in addSuppressedMethod.
 */
package unnamed

import java.lang.reflect.Method

private object SuppressedMethods {
    @JvmField
    val addSuppressedMethod: Method?

    init {
        val methods = Throwable::class.java.methods
        var g: Method? = null
        // Stops at the first public method with that name and a single Throwable parameter.
        for (m in methods) {
            val g1 = m.name == "addSuppressed" &&
                    m.parameterTypes.size == 1 &&
                    m.parameterTypes[0] == Throwable::class.java
            if (g1) {
                g = m
                break
            }
        }
        addSuppressedMethod = g
        // getSuppressed is looked up, but the result is not kept
        for (m in methods) {
            if (m.name == "getSuppressed") break
        }
    }
}
