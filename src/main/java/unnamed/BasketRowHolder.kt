/*
 * bindBasket reads AppState.basket by key on every bind and on every click, so the row's buttons
 * and quantity follow the shared map, not a local copy. Each click goes through one change lambda.
 * That lambda updates the map, rebinds this same holder so the add button and stepper swap, and
 * then calls onChanged.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.vellefen.custom.eatorelaundry.R

/**
 * A row (layout list_layanan) that puts one service into the basket, AppState.basket, keyed by
 * its id_layanan: "Tambah" adds it with quantity 1, + and - step the quantity by 1, and - at 1
 * takes it out again. total_detail follows biaya x qty. The row always shows what the basket
 * holds, so quantities changed elsewhere (the cart) show on the next bind.
 */
class BasketRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById(R.id.imgLayanan)
    val title: TextView = view.findViewById(R.id.txtlayanan)
    val line1: TextView = view.findViewById(R.id.txtdesc1)
    val line2: TextView = view.findViewById(R.id.txtdesc2)
    private val addButton: MaterialButton = view.findViewById(R.id.btnTambah)
    private val stepper: LinearLayout = view.findViewById(R.id.viewButton)
    private val minus: TextView = view.findViewById(R.id.btnMinus)
    private val plus: TextView = view.findViewById(R.id.btnPlus)
    private val qty: TextView = view.findViewById(R.id.txtQty)

    /** newDetail builds the basket entry when the service is first added; onChanged runs after each change. */
    fun bindBasket(key: String, newDetail: () -> DetailModel, onChanged: () -> Unit) {
        val detail = AppState.basket[key]
        addButton.visibility = if (detail == null) View.VISIBLE else View.GONE
        stepper.visibility = if (detail == null) View.GONE else View.VISIBLE
        qty.text = detail?.let { formatQty(it.qty) } ?: ""
        // A missing entry is rebuilt from newDetail with qty forced to 0, so Tambah and + both
        // give 1. For example, biaya 5000 at qty 2 gives total_detail 10000. Pressing - at 1
        // reaches 0 and removes the key.
        val change = { delta: Double ->
            val item = AppState.basket[key] ?: newDetail().also { it.qty = 0.0 }
            item.qty += delta
            if (item.qty <= 0.0) {
                AppState.basket.remove(key)
            } else {
                // A biaya that does not parse counts as 0, and toInt truncates the product toward
                // zero.
                item.total_detail = ((item.biaya.toDoubleOrNull() ?: 0.0) * item.qty).toInt()
                AppState.basket[key] = item
            }
            bindBasket(key, newDetail, onChanged)
            onChanged()
        }
        // The listeners are set again on every bind, so a recycled holder always acts on its
        // current key.
        addButton.setOnClickListener { change(1.0) }
        plus.setOnClickListener { change(1.0) }
        minus.setOnClickListener { change(-1.0) }
    }

    companion object {
        /** 3.0 shows as "3", 2.5 as "2.5". */
        fun formatQty(qty: Double): String =
            if (qty == Math.floor(qty)) qty.toLong().toString() else qty.toString()
    }
}
