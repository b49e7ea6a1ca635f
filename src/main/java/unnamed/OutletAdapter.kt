/*
 * Binds a list of Outlet records to RecyclerView rows inflated from list_outlet, in one of three
 * states: unavailable (closed label shown), out of range (rounded current distance beats the
 * outlet's jarak, so only the distance shows), or in range (details shown, closed label following
 * the open flag). Each bind then fills the texts, reduces the promo list to one best-discount
 * line, picks the shipping text from ongkir_jenis and loads a logo with Glide. Tapping a row
 * clears AppState.basket, stores the outlet and its antarjemput_baru in AppState, and starts
 * TransaksiActivity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiActivity
import java.text.DecimalFormat

class OutletAdapter(
    @JvmField val outlets: List<Outlet>,
    @JvmField val activity: Activity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = outlets.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder creates OutletViewHolder and nothing
        // else; any other holder type would throw ClassCastException.
        val viewHolder = holder as OutletViewHolder
        val outlet = outlets[position]
        // "" until a promo is seen, then "%" or "Rp"
        var discountUnit = ""
        // The percent maximum keeps fractions, while the flat maximum is truncated to Int when
        // stored.
        var maxDiscountPercentage = 0.0
        var maxDiscountNumber = 0
        if (!outlet.available) {
            Log.e("statusoutlet", outlet.nama.toString())
            viewHolder.distanceContainer.visibility = View.GONE
            viewHolder.detailContainer.visibility = View.VISIBLE
            if (outlet.isPromo) {
                viewHolder.discountContainer.visibility = View.VISIBLE
                viewHolder.promoBadge.visibility = View.VISIBLE
            } else {
                viewHolder.discountContainer.visibility = View.GONE
                viewHolder.promoBadge.visibility = View.INVISIBLE
            }
            viewHolder.closedLabel.visibility = View.VISIBLE
            viewHolder.reachLabel.visibility = View.GONE
        } else if ((Math.round(outlet.jarak_sekarang * 100.0) / 100.0) > outlet.jarak.toDouble()) {
            // Distance is rounded to two decimals before the comparison: 3.456 km gives
            // Math.round(345.6) = 346, so 3.46, which is beyond a jarak of 3.
            Log.e("terlalu jauh", outlet.nama.toString())
            viewHolder.reachLabel.visibility = View.VISIBLE
            viewHolder.distanceContainer.visibility = View.VISIBLE
            viewHolder.detailContainer.visibility = View.GONE
            // Here the discount line is hidden even for a promo outlet; only the badge shows that
            // a promo exists.
            viewHolder.discountContainer.visibility = View.GONE
            if (outlet.isPromo) {
                viewHolder.promoBadge.visibility = View.VISIBLE
            } else {
                viewHolder.promoBadge.visibility = View.INVISIBLE
            }
        } else {
            Log.e("terjangkau", outlet.nama.toString())
            viewHolder.distanceContainer.visibility = View.GONE
            viewHolder.detailContainer.visibility = View.VISIBLE
            if (outlet.isPromo) {
                viewHolder.discountContainer.visibility = View.VISIBLE
                viewHolder.promoBadge.visibility = View.VISIBLE
            } else {
                viewHolder.discountContainer.visibility = View.GONE
                viewHolder.promoBadge.visibility = View.INVISIBLE
            }
            // Only the in-range state reads the open flag; the unavailable state always shows the
            // closed label.
            viewHolder.closedLabel.visibility = if (outlet.open) View.GONE else View.VISIBLE
            viewHolder.reachLabel.visibility = View.GONE

        }
        viewHolder.name.text = outlet.nama.uppercase()
        viewHolder.address.text = outlet.alamat
        viewHolder.rating.text =
            "" + (if (outlet.total_rating > 0.0) outlet.total_rating else "-")
        viewHolder.rating.visibility =
            if (AppState.alwaysShowRating || outlet.total_rating > 0.0) View.VISIBLE else View.GONE
        // The same two-decimal rounding as the range test, so 3.456 prints "3.46 Km", while a
        // whole number prints like "2.0 Km".
        viewHolder.distance.text = "" + (Math.round(outlet.jarak_sekarang * 100.0) / 100.0) + " Km"

        // Percent wins: any "%" promo fixes the unit at "%". Flat amounts are read, the largest
        // kept, only while no "%" promo has been met.
        for (promo in outlet.promo) {
            // Trace with [Rp 5000, % 10, Rp 20000]: the first sets Rp and 5000, the second
            // switches the unit to % with 10.0, and the third is skipped, giving "Up To 10.0 %".
            if (promo.disc_type == "%") {
                if (promo.disc_amount > maxDiscountPercentage) {
                    maxDiscountPercentage = promo.disc_amount
                }
                discountUnit = "%"
            } else if (discountUnit != "%") {
                if (promo.disc_amount > maxDiscountNumber) {
                    // The comparison is against the truncated Int, so 2500.7 is stored as 2500.
                    maxDiscountNumber = promo.disc_amount.toInt()
                }
                discountUnit = "Rp"
            }
        }
        if (outlet.ongkir_jenis == "2") {
            // Type "2" shows biaya_ongkir as a truncated amount with default-locale grouping, e.g.
            // 12500 gives "Rp12,500" in an English locale; any value other than "1" or "2" shows
            // the free-shipping text.
            val ongkirKmPertama = outlet.biaya_ongkir
            viewHolder.shippingFee.text = "Rp" + DecimalFormat("#,###,###").format(
                ongkirKmPertama.toInt()
            )
        } else if (outlet.ongkir_jenis == "1") {
            viewHolder.shippingFee.text = activity.getString(R.string.ditentukan_outlet)
        } else {
            viewHolder.shippingFee.text = activity.getString(R.string.gratis_ongkir)
        }
        if (discountUnit == "Rp") {
            viewHolder.discount.text = "Up To " + discountUnit + DecimalFormat("#,###,###").format(
                maxDiscountNumber
            )
        } else {
            // This branch also serves an empty promo list, whose unit is still "", giving "Up To
            // 0.0 ".
            viewHolder.discount.text = "Up To $maxDiscountPercentage $discountUnit"
        }
        // An empty url_image and the placeholder logo URL both fall back to the default logo
        // image.
        if (outlet.url_image.equals("", false)) {
            Glide.with(activity)
                .load("https://storage.example/outlet/default-logo.jpg")
                .into(viewHolder.image)
        } else {
            if (outlet.url_image == "https://storage.example/outlet/logo.png") {
                Glide.with(activity)
                    .load("https://storage.example/outlet/default-logo.jpg")
                    .into(viewHolder.image)
            } else {
                Glide.with(activity).load(outlet.url_image).into(
                    viewHolder.image
                )
            }
        }
        viewHolder.itemLayout.setOnClickListener { view: View? ->
            AppState.basket.clear()
            AppState.selectedOutlet = outlet
            AppState.jamList = outlet.antarjemput_baru
            Log.e(
                "antarjemput_baru",
                "" + outlet.antarjemput_baru
            )
            val i = Intent(
                activity,
                TransaksiActivity::class.java
            )
            activity.startActivity(i)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_outlet, parent, false)
        return OutletViewHolder(view)
    }

    /**
     * view!! throws NullPointerException when given null.
     */
    inner class OutletViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        @JvmField
        val image: ImageView = itemView.findViewById(R.id.imageView)

        @JvmField
        val name: TextView = itemView.findViewById(R.id.txtnama)

        @JvmField
        val address: TextView = itemView.findViewById(R.id.txtalamat)

        @JvmField
        val rating: TextView = itemView.findViewById(R.id.txtRating)

        @JvmField
        val distance: TextView = itemView.findViewById(R.id.txtJarak)

        @JvmField
        val promoBadge: RelativeLayout = itemView.findViewById(R.id.txtpromo)

        @JvmField
        val discountContainer: LinearLayout = itemView.findViewById(R.id.containerDiskon)

        @JvmField
        val discount: TextView = itemView.findViewById(R.id.txtDiskon)

        @JvmField
        val shippingFee: TextView = itemView.findViewById(R.id.txtOngkir)

        @JvmField
        val itemLayout: LinearLayout = itemView.findViewById(R.id.itemList)

        @JvmField
        val closedLabel: TextView = itemView.findViewById(R.id.txttutup)

        @JvmField
        val distanceContainer: LinearLayout = itemView.findViewById(R.id.containerDistance)

        @JvmField
        val detailContainer: LinearLayout = itemView.findViewById(R.id.detailOutlet)

        @JvmField
        val reachLabel: TextView = itemView.findViewById(R.id.txtJangkauan)
    }
}
