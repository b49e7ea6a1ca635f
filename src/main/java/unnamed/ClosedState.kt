/*
 * Named marker object whose string form is just its text.
 */
package unnamed

// 以名称标识的标记对象
class ClosedState(@JvmField val text: String) {
    override fun toString(): String = text
}
