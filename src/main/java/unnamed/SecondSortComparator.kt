package unnamed

import java.util.Comparator

/**
 * OutletList's sort "2": the highest rating (total_rating) first. Every element must be an Outlet.
 */
class SecondSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Outlet).total_rating, (o1 as Outlet).total_rating)
    }
}
