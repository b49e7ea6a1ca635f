/*
 * Orders values as Numbers by toInt, so 2.9 and 2.1 compare equal.
 */
package unnamed

import java.util.Comparator

class NumberComparator<T> : Comparator<T> {
    override fun compare(x: T, y: T): Int {
        return Integer.compare((x as Number).toInt(), (y as Number).toInt())
    }
}
