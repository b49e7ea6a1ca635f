package unnamed

import java.util.Comparator

/**
 * OutletList's sort "5": by name from A to Z, ignoring case. Every element must be an Outlet.
 */
class FifthSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return (o1 as Outlet).nama.lowercase().compareTo((o2 as Outlet).nama.lowercase())
    }
}
