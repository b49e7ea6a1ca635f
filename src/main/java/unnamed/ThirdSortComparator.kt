package unnamed

import java.util.Comparator

/**
 * OutletList's sort "3": the most reviews (total_review) first. Every element must be an Outlet.
 */
class ThirdSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Outlet).total_review, (o1 as Outlet).total_review)
    }
}
