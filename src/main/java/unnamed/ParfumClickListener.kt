/*
 * Writes the tapped item's nama to the screen's parfum and to the stored default in one call, so
 * the two never disagree after a tap.
 */
package unnamed

import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiKonfirmasi

/**
 * The parfum choice of TransaksiKonfirmasi: the tapped parfum's name becomes the order's parfum
 * and is kept in AppState.defaultParfum, which the screen starts from next time.
 */
class ParfumClickListener(val activity: TransaksiKonfirmasi) {
    fun onParfumClick(item: DetailItem) {
        activity.parfum = item.nama
        AppState.defaultParfum = item.nama
    }
}
