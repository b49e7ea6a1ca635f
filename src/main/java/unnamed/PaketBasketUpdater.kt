/*
 * onUpdate redraws from the basket alone: the plural count of its entries, and a bar that appears
 * only when the basket has entries.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiActivity

/** TransaksiActivity's basket bar for its PAKET list, as BasketUpdater is SingleOutlet's. */
class PaketBasketUpdater(private val activity: TransaksiActivity) : BasketListener {

    override fun onUpdate(basket: Map<String, DetailModel>, selectedSize: Int) {
        activity.findViewById<TextView>(R.id.txtitem).text =
            activity.resources.getQuantityString(R.plurals.Layanan, basket.size, basket.size)
        // An empty basket hides the bar with GONE, so the bar takes no layout space.
        activity.findViewById<View>(R.id.basket).visibility = if (basket.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
