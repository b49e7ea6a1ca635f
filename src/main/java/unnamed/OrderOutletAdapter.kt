/*
 * Shows one order per row. Each bind fills the logo, date, outlet name, service count, status and
 * a summary of item count and payable total, then looks the order's outlet up in AppState.outlets
 * to set the range or closed text, button colors and click listeners. The row and its buttons lead
 * to reordering (rebuilding AppState.basket and starting a transaction screen), to the approval
 * screen for the order, or to a rating dialog. AppState is the shared state between rows, the
 * click handlers and the screens they open.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiActivity
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiApprove
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiKonfirmasi
import com.google.android.material.button.MaterialButton
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

class OrderOutletAdapter(

        private val items: List<PesananModel>,
        private val activity: Activity
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * The cast holds because onCreateViewHolder only ever creates OrderViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as OrderViewHolder).bindItems(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_pesanan_riwayat,parent,false))
    }

    /**
     * Looks its views up once per inflated row; bindItems then rewrites them for whatever order
     * the recycled row now shows.
     */
    inner class OrderViewHolder(view: View): RecyclerView.ViewHolder(view){
        private val statusText: TextView
        private val nameText: TextView
        private val totalText: TextView
        private val dateText: TextView
        private val serviceText: TextView
        private val expiryText: TextView
        private val logoImage: ImageView
        private val reorderButton: MaterialButton
        private val reviewButton: MaterialButton
        private val itemContainer: LinearLayout

        init {
            statusText =itemView.findViewById(ViewIds.txtstatus)
            nameText = itemView.findViewById(ViewIds.txtnama)
            totalText = itemView.findViewById(ViewIds.txttagihan)
            dateText = itemView.findViewById(ViewIds.txttanggal)
            serviceText = itemView.findViewById(ViewIds.txtlayanan)
            expiryText = itemView.findViewById(ViewIds.txtexp)
            logoImage = itemView.findViewById(ViewIds.imgLayanan)
            reorderButton = itemView.findViewById(ViewIds.btnReorder)
            reviewButton = itemView.findViewById(ViewIds.btnReview)
            itemContainer = itemView.findViewById(ViewIds.itemList)

        }

        fun bindItems(pesanan: PesananModel){
            // Without an order logo, fall back to the cached outlet image, then to the default logo
            val url_image = if (pesanan.logo_outlet == "") {
                if (AppState.cachedOutlets.firstOrNull { it.id == pesanan.id_outlet }?.url_image.isNullOrEmpty()) {
                    ""
                } else {
                    AppState.cachedOutlets.firstOrNull { it.id == pesanan.id_outlet }?.url_image.toString()
                }
            } else {
                pesanan.logo_outlet
            }
            // An empty URL from the fallback chain above is replaced by AppState.defaultLogoUrl.
            Glide.with(activity).load(if(url_image == "") AppState.defaultLogoUrl else url_image).into(logoImage)

            val tanggal_pesan = pesanan.waktu_pesan.toDate()
            // Locale.US keeps the digits and pattern independent of the device locale.
            val df_pesan = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
            val result = df_pesan.format(tanggal_pesan)
            dateText.text = result

            nameText.text = pesanan.nama_outlet.uppercase()
            // The plural form is picked by the number of detail entries, and the same count fills
            // the format argument.
            serviceText.text = activity.resources.getQuantityString(R.plurals.Layanan, pesanan.detail.size, pesanan.detail.size)

            // Only "Dibatalkan" shows the cancelled label in red; every other status shows the
            // Diambil label in green.
            statusText.text =
                (if(pesanan.status_pengerjaan=="Dibatalkan") activity.getString(R.string.Dibatalkan) else
                    activity.getString(R.string.Diambil)).uppercase()
            statusText.setTextColor(
                ContextCompat.getColor(
                    activity,
                    when (pesanan.status_pengerjaan) {
                        "Dibatalkan" -> R.color.red
                        else -> R.color.green
                    }
                )
            )

            // Kg services count their items (or one when there are none), piece services their quantity
            var qty_kg =0
            var qty_pcs =0
            var qty_promo =0
            pesanan.detail.forEach {
                if(it.satuan=="Satuan"){
                    qty_pcs += it.qty.toInt()
                }
                if (it.satuan == "Kg"){
                    if(it.item.isNotEmpty()){
                        it.item.forEach{
                            m->qty_kg += m.qty.toInt()
                        }
                    }else{
                        qty_kg += 1
                    }
                }
                // Promo totals from every detail, whatever its unit, add up and are later
                // subtracted from the price.
                it.promo.forEach { n->
                    qty_promo += n.total.toInt()
                }
            }


            // A Kg detail with items of qty 3 and 2 adds 5, a Kg detail with no items adds 1, and
            // a Satuan detail with qty 4 adds 4, giving "10 Item".
            val qty_item = (qty_kg + qty_pcs).toString()+" Item"
            // With total_harga 50000, promos 5000 and potongan 2000 this is 43000; adding ongkir
            // 10000 shows 53000, grouped by the default locale's separator.
            val amount_total = pesanan.total_harga - qty_promo - pesanan.total_potongan
            val detail_total = "$qty_item | " +
                    "${DecimalFormat("#,###,###").format(amount_total + pesanan.total_ongkir)}"

            totalText.text = detail_total

            // If no outlet matches, this row's expiry text and buttons are not set here, and it
            // has no listeners. If several match, the last one's settings win.
            reorderButton.setOnClickListener(null)
            // Rows are recycled, so without these resets a row could keep the handlers of the
            // order it showed before.
            itemContainer.setOnClickListener(null)
            reviewButton.setOnClickListener(null)
            // Every outlet with the order's id runs the block below.
            val outlet_detail = AppState.outlets.filter { it.id == pesanan.id_outlet }
            outlet_detail.forEach { o->

                // Current distance rounded to two decimals, compared with the outlet's service range
                val jarak_sekarang = Math.round(o.jarak_sekarang*100.0)/100.0
                // Rounding 2.346 gives round(234.6) = 235, that is 2.35; against a jarak of 2 this
                // is out of range, so only the text is set, and the buttons keep their colors and
                // stay without listeners.
                if(jarak_sekarang > o.jarak.toDouble()){
                    expiryText.text = activity.getString(R.string.tidak_dalam_jangkauan)
                }else{
                    // Open outlets get primary-colored buttons and closed ones divider-colored
                    // buttons with the closed text; with hideActions both buttons are hidden in
                    // either case.
                    if(o.open){
                        expiryText.text = ""
                        if (!AppState.hideActions) {
                            reorderButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                            reorderButton.strokeColor =
                                ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary))
                        } else {
                            reorderButton.visibility = View.GONE
                            reviewButton.visibility = View.GONE
                        }
                    }else{
                        expiryText.text = activity.getString(R.string.outlet_sedang_tutup)
                        if (!AppState.hideActions) {
                            reorderButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider))
                            reorderButton.strokeColor =
                                    ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.divider))
                        } else {
                            reorderButton.visibility = View.GONE
                            reviewButton.visibility = View.GONE
                        }
                    }

                    // This listener is set for closed outlets too; openOutlet then does nothing
                    // because it checks data.open.
                    reorderButton.setOnClickListener {
                        openOutlet(o, pesanan, this@OrderOutletAdapter, it)
                    }

                    // Tapping the row opens the approval screen for this order.
                    itemContainer.setOnClickListener {
                        openApproval(this@OrderOutletAdapter, pesanan, it)
                    }
                }

                // hideActions keeps the review button hidden as well.
                if (pesanan.status_pengerjaan == "Dibatalkan" || AppState.hideActions) {
                    reviewButton.visibility = View.GONE
                } else {
                    reviewButton.visibility = View.VISIBLE

                    // Reviews match on customer id across the outlet's reviews, not on this
                    // transaction, so any earlier review by the customer at this outlet hides the
                    // button.
                    val review = o.review.filter { it.id_pelanggan == pesanan.id_pelanggan }

                    Log.e("cek review", review.toString())

                    if (review.isEmpty()) {
                        reviewButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent))
                        reviewButton.strokeColor = ColorStateList.valueOf(
                                ContextCompat.getColor(
                                        activity,
                                        R.color.colorAccent
                                )
                        )
                        reviewButton.text = activity.getString(R.string.nilai_outlet)
                        // The rating listener is set only while the customer has no review at this
                        // outlet.
                        reviewButton.setOnClickListener {
                            showRatingDialog(pesanan, this@OrderOutletAdapter, it)
                        }
                    } else {
                        reviewButton.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Acts only for an open outlet. The !! throws if no outlet in AppState.outlets has the order's
     * id. The basket is cleared before refilling, so the reorder holds exactly this order's
     * services.
     */
    private fun openOutlet(
            data: Outlet,
            r: PesananModel,
            adapter: OrderOutletAdapter,
            view: View
    ){
        if (data.open) {

            AppState.selectedOutlet = AppState.outlets.firstOrNull { it.id == r.id_outlet }!!
            AppState.basket.clear()

            // The basket is keyed by id_layanan, so two details with the same service leave only
            // the later one. Each entry restarts at the Antrian process string, and an empty
            // satuan_baru becomes "Kg".
            r.detail.forEach { d ->
                AppState.basket[d.id_layanan] =
                        DetailModel(
                                id_paket = d.id_paket,
                                nama_paket = d.nama_paket,
                                id_layanan = d.id_layanan,
                                nama_layanan = d.nama_layanan,
                                img_layanan = d.img_layanan,
                                biaya = d.biaya,
                                waktu = d.waktu,
                                satuan = d.satuan,
                                satuan_baru = d.satuan_baru.ifEmpty { "Kg" },
                                proses = adapter.activity.getString(R.string.Antrian),
                                joblist = d.joblist,
                                min_order = d.min_order
                        )
            }

            // Deposit orders set useDeposit and isReorder and go to confirmation; other orders
            // start TransaksiActivity and leave those flags as they were.
            if (r.use_deposit) {

                AppState.useDeposit = true
                AppState.isReorder = true

                adapter.activity.startActivity(
                        Intent(
                                adapter.activity, TransaksiKonfirmasi::class.java
                        )
                )

            } else {
                adapter.activity.startActivity(
                        Intent(
                                adapter.activity, TransaksiActivity::class.java
                        )
                )
            }
        }
    }

    private fun openApproval(
        adapter: OrderOutletAdapter,
        riwayat: PesananModel,
        view: View
    ){
        val intent = Intent(
            adapter.activity, TransaksiApprove::class.java
        )
        // The screen receives the order id under the "idtrans" extra.
        intent.putExtra("idtrans", riwayat.id)

        adapter.activity.startActivity(intent)
    }

    /**
     * The dialog is created without arguments, so the outlet name, outlet id and transaction id
     * are put in AppState first. After a rating, every row is redrawn. The cast throws if the
     * activity is not a FragmentActivity.
     */
    private fun showRatingDialog(r: PesananModel, adapter: OrderOutletAdapter, view: View) {
        AppState.selectedOutletName = r.nama_outlet
        AppState.selectedOutletId = r.id_outlet
        AppState.selectedTransactionId = r.id

        val dialogFragment = RatingDialogFragment()
        dialogFragment.onRated = { adapter.notifyDataSetChanged() }
        dialogFragment.show((adapter.activity as FragmentActivity).supportFragmentManager, dialogFragment.tag)

    }
}
