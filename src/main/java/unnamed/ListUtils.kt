package unnamed

object ListUtils {
    /** The value stored under [key]; throws NoSuchElementException when the map has none. */
    @JvmStatic
    fun <K, V> getValue(map: Map<K, V>, key: K): V = map.getValue(key)
}
