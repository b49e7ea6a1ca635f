/*
 * Contract for a positional selection set that can register DotsIndicator observers.
 */
package unnamed

interface ItemSelector {

    fun getCount(): Int

    fun setSelected(pos: Int, selected: Boolean)

    val isEmpty: Boolean

    fun isSelecting(): Boolean

    fun clear()

    fun getFirstPosition(): Int

    fun addObserver(indicator: DotsIndicator)
}
