package unnamed

import java.util.Comparator

/**
 * OutletList's sort "4": the lowest delivery fee first, read as OutletAdapter shows it: type "2"
 * is the flat fee biaya_ongkir, type "1" (set by the outlet, not known yet) comes last, any other
 * type is free. Every element must be an Outlet.
 */
class FourthSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(fee(o1 as Outlet), fee(o2 as Outlet))
    }

    private fun fee(outlet: Outlet): Double = when (outlet.ongkir_jenis) {
        "2" -> outlet.biaya_ongkir.toDoubleOrNull() ?: 0.0
        "1" -> Double.MAX_VALUE
        else -> 0.0
    }
}
