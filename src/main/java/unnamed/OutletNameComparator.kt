/*
 * Both names are lowercased before a plain String comparison, so "apel" and "Apel" compare as
 * equal.
 */
package unnamed

import java.util.Comparator

/**
 * OutletList's sort "5": by name from A to Z, ignoring case.
 */
class OutletNameComparator : Comparator<Outlet> {
    override fun compare(o1: Outlet, o2: Outlet): Int {
        return o1.nama.lowercase().compareTo(o2.nama.lowercase())
    }
}
