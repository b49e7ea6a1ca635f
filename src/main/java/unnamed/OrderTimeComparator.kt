/*
 * Sorts PesananModel items by waktu_pesan in descending order by swapping the arguments.
 */
package unnamed

import java.util.Comparator

class OrderTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as PesananModel).waktu_pesan, (o1 as PesananModel).waktu_pesan)
    }
}
