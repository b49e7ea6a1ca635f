/*
 * Passing o2 before o1 to compareValues reverses the natural order into descending review counts.
 */
package unnamed

import java.util.Comparator

/**
 * OutletList's sort "3": the most reviews (total_review) first.
 */
class OutletReviewComparator : Comparator<Outlet> {
    override fun compare(o1: Outlet, o2: Outlet): Int {
        return compareValues(o2.total_review, o1.total_review)
    }
}
