/*
 * Works on two collections at once: items, the list it draws, and AppState.basket, the map keyed
 * by id_layanan. changeQty edits the DetailModel objects and removes an entry from both, so the
 * two stay in step only while items holds the same objects as the basket. report recomputes
 * coverage from the whole list and runs from three places: attachment, a full notifyDataSetChanged
 * through the registered observer, and each click. packageFor and isExpired read AppState.orders
 * and selectedOutlet, so changes there show only at the next report or bind.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import java.text.DecimalFormat
import java.util.Date

/**
 * The cart of TransaksiKonfirmasi: one row per basket entry with its price (or, when paying with a
 * package, the package that covers it) and its quantity. Plus and minus change the quantity by one;
 * going below one removes the entry from AppState.basket. After every change, and whenever the
 * rows are redrawn (notifyDataSetChanged), the callback gets the basket, and AppState.paketExpired
 * and AppState.filterMinOrder are set from the customer's packages (AppState.orders) at this outlet.
 */
class CartAdapter(
    private val items: MutableList<DetailModel>,
    private val activity: Activity,
    private val callback: CartCallback
) : RecyclerView.Adapter<CartAdapter.CartViewHolder>() {

    init {
        // The observer catches only a whole-set onChanged. Item-level notices such as
        // notifyItemRemoved do not reach it, so changeQty calls report itself.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                report()
            }
        })
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartViewHolder =
        CartViewHolder(RecyclerViewUtils.inflate(parent, R.layout.list_keranjang, parent, false))

    /**
     * Reports as soon as the list is attached, so the screen gets its counts before any click.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        report()
    }

    override fun onBindViewHolder(holder: CartViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.nama_layanan
        holder.qty.text = qtyFormat.format(item.qty)
        // The three branches mirror report's cases: no package, an expired package, and a covering
        // package.
        if (AppState.useDeposit) {
            val paket = packageFor(item)
            when {
                paket == null -> {
                    holder.price.text = activity.getString(R.string.order_tidak_ada_paket)
                    holder.price.setTextColor(ContextCompat.getColor(activity, R.color.text_error))
                }
                isExpired(paket) -> {
                    holder.price.text = activity.getString(R.string.masa_berlaku_paket)
                    holder.price.setTextColor(ContextCompat.getColor(activity, R.color.text_error))
                }
                else -> {
                    holder.price.text = activity.getString(R.string.order_sisa_kuota, paket.nama,
                        qtyFormat.format(paket.sisa_kuota), paket.satuan)
                    holder.price.setTextColor(ContextCompat.getColor(activity, R.color.green))
                }
            }
        } else {
            // For example, a biaya of 15000 prints as Rp15,000 in an English locale or Rp15.000 in
            // an Indonesian one, since the grouping separator follows the default locale.
            holder.price.text = "Rp" + moneyFormat.format(item.biaya.toDoubleOrNull() ?: 0.0) + " / " + item.satuan
            holder.price.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary_black))
        }
        if (item.img_layanan.isNotEmpty()) {
            Glide.with(activity).load(item.img_layanan).into(holder.image)
        }
        // The listeners capture the item object, not the position, and changeQty looks up its
        // current index. Rows that shifted after a removal therefore still edit the right entry.
        holder.plus.setOnClickListener { changeQty(item, 1.0) }
        holder.minus.setOnClickListener { changeQty(item, -1.0) }
    }

    private fun changeQty(item: DetailModel, step: Double) {
        val position = items.indexOf(item)
        // An item that has already been removed, for example after a repeated click, is ignored.
        if (position < 0) return
        val qty = item.qty + step
        // For example, qty 1 with step -1 gives 0, and the entry leaves both items and the basket.
        // qty 1.5 minus 1 gives 0.5 and is removed as well.
        if (qty < 1) {
            items.removeAt(position)
            AppState.basket.remove(item.id_layanan)
            notifyItemRemoved(position)
        } else {
            item.qty = qty
            // For example, biaya 7000 and qty 3 give total_detail 21000.
            item.total_detail = ((item.biaya.toDoubleOrNull() ?: 0.0) * qty).toInt()
            notifyItemChanged(position)
        }
        report()
    }

    /**
     * Counts the services that no package covers (none at this outlet, or only an expired one) and
     * notes whether a covering package has less quota left than the quantity or the minimum order.
     */
    private fun report() {
        // Coverage is counted whether or not useDeposit is on.
        var notCovered = 0
        var expired = false
        var quotaShort = false
        for (item in items) {
            val paket = packageFor(item)
            if (paket == null || isExpired(paket)) {
                notCovered++
                if (paket != null) expired = true
            } else if (paket.sisa_kuota < maxOf(item.qty, item.min_order.toDoubleOrNull() ?: 0.0)) {
                quotaShort = true
            }
        }
        AppState.paketExpired = expired
        AppState.filterMinOrder = quotaShort
        callback.onCartChanged(AppState.basket, items.isNotEmpty(), notCovered)
    }

    /** The customer's package for this service at the selected outlet, a valid one first. */
    private fun packageFor(item: DetailModel): Order? {
        val packages = AppState.orders.filter {
            it.id_outlet == AppState.selectedOutlet.id && it.id_layanan == item.id_layanan
        }
        // With several packages for one service, the first unexpired one in AppState.orders wins,
        // otherwise the first expired one. An expired result therefore means no valid package
        // exists.
        return packages.firstOrNull { !isExpired(it) } ?: packages.firstOrNull()
    }

    /**
     * A package with no expired value, or one whose toDate gives null, never expires; the
     * comparison uses the device clock.
     */
    private fun isExpired(paket: Order): Boolean = paket.expired?.toDate()?.before(Date()) ?: false

    class CartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imgLayanan)
        val name: TextView = view.findViewById(R.id.txtnama)
        val price: TextView = view.findViewById(R.id.txtlayanan)
        val qty: TextView = view.findViewById(R.id.order_qty)
        val minus: TextView = view.findViewById(R.id.order_minus)
        val plus: TextView = view.findViewById(R.id.order_plus)
    }

    private companion object {
        /**
         * qtyFormat drops trailing zeros: 2.0 shows as 2, 2.5 as 2.5, and 1234 as 1,234.
         */
        val qtyFormat = DecimalFormat("#,##0.##")
        val moneyFormat = DecimalFormat("#,###,###")
    }
}
