/*
 * Flattens the categories into rows once, at construction, so later changes to paketList or to a
 * service's data_aktif do not show until a new adapter is made. Header rows get a plain holder
 * over list_kategori, and service rows get a BasketRowHolder over list_layanan. The holder's
 * basket controls use detailOf to build an entry and call back after each change. formatPrice is
 * also used by PromoInfoDialog.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import java.text.DecimalFormat

/**
 * The outlet's services for a regular order: each category (Paket) as a header row followed by its
 * active services, each with its price per unit, estimate and basket controls. A change to the
 * basket marks the order as a regular one (AppState.useDeposit false) and is reported to listener.
 */
class RegularAdapter(
    paketList: List<Paket>,
    private val context: Context,
    private val listener: BasketChangeListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Paket (a header) or ServiceModel (a service), in display order. */
    private val rows: List<Any> = paketList.flatMap { paket -> listOf<Any>(paket) + paket.layanan.filter { it.data_aktif } }

    override fun getItemCount(): Int = rows.size

    /**
     * Rows are told apart by element type, so the view type always matches the row at that
     * position.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is Paket) HEADER else SERVICE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == HEADER) {
            // The header needs no fields, so an anonymous holder is enough; bind looks up judul on
            // it each time.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.list_kategori, parent, false)) {}
        } else {
            BasketRowHolder(inflater.inflate(R.layout.list_layanan, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is Paket) {
            holder.itemView.findViewById<TextView>(R.id.judul).text = row.nama
            return
        }
        // Every non-Paket row is a ServiceModel by the way rows is built, so both casts hold.
        val service = row as ServiceModel
        val viewHolder = holder as BasketRowHolder
        viewHolder.title.text = service.nama
        viewHolder.line1.text = context.getString(R.string.harga_per_satuan, formatPrice(service.biaya), service.satuan.orEmpty())
        // waktu is a day count held as text: "2.5" becomes 2 days, and a missing or non-numeric
        // value gives 0, which leaves out the estimate.
        val days = service.waktu?.toDoubleOrNull()?.toInt() ?: 0
        viewHolder.line2.text = listOfNotNull(
            service.keterangan?.takeIf { it.isNotEmpty() },
            if (days > 0) context.getString(R.string.estimasi_selesai, context.resources.getQuantityString(R.plurals._Hari, days, days)) else null
        ).joinToString(" · ")
        // Hides the second line when there is neither a description nor an estimate, so the row
        // keeps no empty gap.
        viewHolder.line2.visibility = if (viewHolder.line2.text.isEmpty()) View.GONE else View.VISIBLE
        // Glide shows img_logo until the service picture loads.
        Glide.with(context).load(service.gambar).placeholder(R.drawable.img_logo).into(viewHolder.image)
        // The entry is built through the lambda only when the basket needs it. Every basket change
        // switches the order away from deposit and reports the whole basket.
        viewHolder.bindBasket(service.id.orEmpty(), { detailOf(service) }) {
            AppState.useDeposit = false
            listener.onBasketChanged(AppState.basket)
        }
    }

    /**
     * formatPrice truncates decimals and falls back to 0: "7500.9" gives Rp7,500, and null or
     * "abc" gives Rp0. detailOf turns every missing field into an empty string.
     */
    companion object {
        private const val HEADER = 0
        private const val SERVICE = 1

        /** "7000" gives "Rp7,000" (grouping by the default locale, as elsewhere in the app). */
        fun formatPrice(biaya: String?): String =
            "Rp" + DecimalFormat("#,###,###").format(biaya?.toDoubleOrNull()?.toInt() ?: 0)

        /** The basket entry for a service, before its quantity is set. */
        fun detailOf(service: ServiceModel): DetailModel = DetailModel(
            id_paket = service.id_paket.orEmpty(),
            nama_paket = service.nama_paket.orEmpty(),
            id_layanan = service.id.orEmpty(),
            nama_layanan = service.nama.orEmpty(),
            img_layanan = service.gambar.orEmpty(),
            biaya = service.biaya.orEmpty(),
            waktu = service.waktu.orEmpty(),
            satuan = service.satuan.orEmpty(),
            satuan_baru = service.satuan_baru.orEmpty(),
            min_order = service.min_order.orEmpty(),
            joblist = service.joblist.orEmpty()
        )
    }
}
