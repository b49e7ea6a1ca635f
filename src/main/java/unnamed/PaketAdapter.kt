/*
 * Each bound row looks up the package's service among the selected outlet's categories, then fills
 * the texts and loads the picture. It hands bindBasket the service id, a builder for the basket
 * detail and a change handler. The change handler sets AppState.useDeposit and reports the basket
 * together with how many of this list's packages have their service in it.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The customer's packages (langganan) at the selected outlet: package name, service, remaining
 * quota and validity, with basket controls. A package puts its service into the basket, paid from
 * the package (AppState.useDeposit true); each change is reported to listener.
 */
class PaketAdapter(
    private val kuota: ArrayList<Order>,
    private val context: Context,
    private val listener: BasketListener
) : RecyclerView.Adapter<BasketRowHolder>() {

    override fun getItemCount(): Int = kuota.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BasketRowHolder =
        BasketRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_layanan, parent, false))

    override fun onBindViewHolder(holder: BasketRowHolder, position: Int) {
        val order = kuota[position]
        // The outlet's own entry for the service gives the price, estimate, job list and picture.
        val service = AppState.selectedOutlet.paket.flatMap { it.layanan }.firstOrNull { it.id == order.id_layanan }
        holder.title.text = order.nama
        holder.line1.text = order.nama_layanan
        val expiry = order.expired?.toDate()
        // Checked against the current time at bind, so a row shows as expired only once it is
        // bound again.
        val expired = expiry != null && expiry.before(Date())
        // listOfNotNull drops the validity part when there is no expiry, leaving the quota text
        // alone; otherwise quota and validity are joined by " · ".
        holder.line2.text = listOfNotNull(
            context.getString(R.string.sisa_kuota, BasketRowHolder.formatQty(order.sisa_kuota), order.satuan),
            when {
                expiry == null -> null
                expired -> context.getString(R.string.paket_kedaluwarsa)
                else -> context.getString(R.string.berlaku_sampai, SimpleDateFormat("dd/MM/yyyy", Locale.US).format(expiry))
            }
        ).joinToString(" · ")
        holder.line2.setTextColor(ContextCompat.getColor(context, if (expired) R.color.red else R.color.text_secondary_black))
        // img_logo shows while the service picture loads.
        Glide.with(context).load(service?.gambar).placeholder(R.drawable.img_logo).into(holder.image)
        // Without the outlet's service, a bare detail priced "0" is built from the package's own
        // fields; either way, the package id and name are then set on it.
        holder.bindBasket(order.id_layanan, {
            (service?.let { RegularAdapter.detailOf(it) } ?: DetailModel(
                id_layanan = order.id_layanan,
                nama_layanan = order.nama_layanan,
                satuan = order.satuan,
                satuan_baru = order.satuan,
                biaya = "0"
            )).apply {
                id_paket = order.id_paket
                nama_paket = order.nama
            }
        }) {
            AppState.useDeposit = true
            // The count covers this list's packages, not the whole basket: with three packages,
            // two of whose services are in a basket of four, it is 2.
            listener.onUpdate(AppState.basket, kuota.count { AppState.basket.containsKey(it.id_layanan) })
        }
    }
}
