/*
 * compare ranks outlets by the number that fee derives from each fee type, so all types fall into
 * one ascending order.
 */
package unnamed

import java.util.Comparator

/**
 * OutletList's sort "4": the lowest delivery fee first, read as OutletAdapter shows it: type "2"
 * is the flat fee biaya_ongkir, type "1" (set by the outlet, not known yet) comes last, any other
 * type is free.
 */
class OutletDeliveryFeeComparator : Comparator<Outlet> {
    override fun compare(o1: Outlet, o2: Outlet): Int {
        return compareValues(fee(o1), fee(o2))
    }

    /**
     * An unparsable biaya_ongkir counts as 0 and sorts among the free outlets; two type "1"
     * outlets compare as equal.
     */
    private fun fee(outlet: Outlet): Double = when (outlet.ongkir_jenis) {
        "2" -> outlet.biaya_ongkir.toDoubleOrNull() ?: 0.0
        "1" -> Double.MAX_VALUE
        else -> 0.0
    }
}
