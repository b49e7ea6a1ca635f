/*
 * RecyclerView gets one row type from onCreateViewHolder; its holder looks up its views once.
 * onBindViewHolder hands each PesananModel to that holder's bind, which fills the texts, loads the
 * logo with Glide and sets the tap handler. The handler is replaced on every bind, so a recycled
 * row opens the order it now shows. The logo fallback searches AppState.outlets; when that list
 * has no match, the app logo shows instead.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiApprove
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The orders still in progress (ReportFragment): one list_pesanan row per order with the outlet,
 * the time it was placed, its status, the number of services and the amount. Tapping a row opens
 * TransaksiApprove for it (extra "idtrans").
 */
class OrderAdapter(
    private val items: List<PesananModel>,
    private val activity: Activity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_pesanan, parent, false))

    /**
     * The cast holds because onCreateViewHolder only ever creates OrderViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderViewHolder).bind(items[position])
    }

    inner class OrderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val logoImage: ImageView = view.findViewById(ViewIds.imgLayanan)
        private val nameText: TextView = view.findViewById(ViewIds.txtnama)
        private val dateText: TextView = view.findViewById(ViewIds.txttanggal)
        private val statusText: TextView = view.findViewById(ViewIds.txtstatus)
        private val serviceText: TextView = view.findViewById(ViewIds.txtlayanan)
        private val totalText: TextView = view.findViewById(ViewIds.txttagihan)
        private val itemContainer: LinearLayout = view.findViewById(ViewIds.itemList)

        fun bind(pesanan: PesananModel) {
            // With a null activity, the row's own context supplies strings and starts the next
            // screen.
            val context: Context = activity ?: itemView.context
            nameText.text = pesanan.nama_outlet.uppercase()
            // Locale.US keeps Western digits whatever the device locale; a new formatter is made
            // on each bind.
            dateText.text = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(pesanan.waktu_pesan.toDate())
            statusText.text = statusLabel(context, pesanan.status_pengerjaan).uppercase()
            // The count chooses the plural form and also fills its placeholder: one detail takes
            // the singular text, three take the plural.
            serviceText.text = context.resources.getQuantityString(R.plurals.Layanan, pesanan.detail.size, pesanan.detail.size)
            // The amount to pay, as the history rows count it: price minus promos and discount,
            // plus the delivery fee.
            val promos = pesanan.detail.sumOf { d -> d.promo.sumOf { it.total.toDoubleOrNull()?.toInt() ?: 0 } }
            // For example, a price of 50000 with promos of 5000, a discount of 2000 and delivery
            // of 8000 gives 51000.
            val amount = pesanan.total_harga - promos - pesanan.total_potongan + pesanan.total_ongkir
            // The pattern groups thousands with the default locale's separator, so 51000 shows as
            // Rp51,000 where that separator is a comma.
            totalText.text = "Rp" + DecimalFormat("#,###,###").format(amount)

            // Without a logo on the order, the outlet's own image, else the app's logo.
            val logo = pesanan.logo_outlet.ifEmpty {
                // Matched by outlet id; no match, or a match without an image, leaves an empty
                // string.
                AppState.outlets.firstOrNull { it.id == pesanan.id_outlet }?.url_image ?: ""
            }
            // An empty logo loads the bundled drawable instead of a URL.
            Glide.with(itemView).load(if (logo == "") R.drawable.img_logo else logo).into(logoImage)

            // Only the item container responds to a tap, not the whole row.
            itemContainer.setOnClickListener {
                val intent = Intent(context, TransaksiApprove::class.java)
                intent.putExtra("idtrans", pesanan.id)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Known status codes map to localized labels; an unknown code shows as its raw text, which
     * bind then uppercases.
     */
    private fun statusLabel(context: Context, status: String): String = when (status) {
        "Antrian" -> context.getString(R.string.Antrian)
        "Proses" -> context.getString(R.string.home_status_proses)
        "Dikonfirmasi" -> context.getString(R.string.Dikonfirmasi)
        "Dijemput" -> context.getString(R.string.Dijemput)
        "Diantar" -> context.getString(R.string.Diantar)
        "Selesai" -> context.getString(R.string.Selesai)
        else -> status
    }
}
