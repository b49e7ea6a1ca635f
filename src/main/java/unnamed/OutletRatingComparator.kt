/*
 * The arguments are swapped in compareValues, which gives descending order; equal ratings compare
 * as 0.
 */
package unnamed

import java.util.Comparator

/**
 * OutletList's sort "2": the highest rating (total_rating) first.
 */
class OutletRatingComparator : Comparator<Outlet> {
    override fun compare(o1: Outlet, o2: Outlet): Int {
        return compareValues(o2.total_rating, o1.total_rating)
    }
}
