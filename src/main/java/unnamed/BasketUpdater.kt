/*
 * Mirrors each basket update onto the outlet screen: the count label is rewritten, and the basket
 * bar is shown only while the map has entries.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SingleOutlet

class BasketUpdater(private val outlet: SingleOutlet) : BasketListener {


    override fun onUpdate(basket: Map<String,DetailModel>, selectedSize: Int) {
        // basket.size both picks the plural form and fills the format argument.
        outlet.findViewById<TextView>(ViewIds.txtitem).text =
            outlet.resources.getQuantityString(R.plurals.Layanan, basket.size, basket.size)
        if (basket.isNotEmpty())
            outlet.findViewById<LinearLayout>(ViewIds.basket).visibility = View.VISIBLE
        else
            outlet.findViewById<LinearLayout>(ViewIds.basket).visibility = View.GONE

    }
}
