/*
 * Each group row inflates its package rows into a LinearLayout itself instead of using a nested
 * list. It clears the old rows first, so a recycled group never keeps rows from the group it
 * showed before.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.Timestamp
import com.vellefen.custom.eatorelaundry.R
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The customer's packages (langganan) per outlet: one group per PacketItem, headed by its outlet
 * name (tanggal), with one row per package in kuota: its name, service, remaining quota and the
 * date it is valid until (in red once it has expired).
 */
class PacketAdapter(
    private val items: List<PacketItem>,
    private val activity: Activity?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_group_outlet, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GroupViewHolder).bind(items[position])
    }

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val outletText: TextView = view.findViewById(ViewIds.txtnamaoutlet)
        private val rows: LinearLayout = view.findViewById(R.id.listItem)

        fun bind(group: PacketItem) {
            // With a null activity, the row's own context supplies inflation, strings and colours.
            val context = activity ?: itemView.context
            // A null header shows as empty text.
            outletText.text = group.tanggal ?: ""
            // Without this, each rebind would append another full set of package rows to the ones
            // already there.
            rows.removeAllViews()
            // At most two decimals with trailing zeros dropped: 2.5 shows as "2.5", 3.0 as "3" and
            // 1.256 as "1.26".
            val number = DecimalFormat("#.##")
            for (paket in group.kuota) {
                // Inflated without attaching, so it takes layout params from rows; addView below
                // then adds it once.
                val row = LayoutInflater.from(context).inflate(R.layout.list_paket, rows, false)
                row.findViewById<TextView>(ViewIds.txtnama).text = paket.nama
                row.findViewById<TextView>(ViewIds.txtlayanan).text = paket.nama_layanan
                row.findViewById<TextView>(ViewIds.txtitem).text = context.getString(
                    R.string.paket_sisa_kuota, number.format(paket.sisa_kuota), number.format(paket.kuota), paket.satuan
                )
                val expText = row.findViewById<TextView>(ViewIds.txtexp)
                val expired = paket.expired
                // Compared with the time of this bind, so a package that expires while shown turns
                // red only on its next bind.
                if (expired != null && expired < Timestamp.now()) {
                    expText.text = context.getString(R.string.masa_berlaku_paket)
                    expText.setTextColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    // A package without an expiry shows no validity text.
                    expText.text = if (expired == null) "" else context.getString(
                        R.string.berlaku_sampai, SimpleDateFormat("dd/MM/yyyy", Locale.US).format(expired.toDate())
                    )
                    expText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary_black))
                }
                rows.addView(row)
            }
        }
    }
}
