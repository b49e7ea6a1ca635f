/*
 * Each group row inflates list_group_outlet once. On every bind it rebuilds its inner list of
 * list_saldo rows by hand inside listItem, so a group's balances are never recycled on their own.
 * Those rows are inflated with the activity's inflater.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R
import java.text.DecimalFormat

/**
 * The customer's balances (emoney) per outlet: one group per PacketItem, headed by its outlet
 * name (tanggal), with one row per balance in saldo showing its amount in rupiah.
 */
class SaldoAdapter(
    private val groups: List<PacketItem>,
    private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_group_outlet, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as GroupViewHolder).bind(groups[position])
    }

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val outletText: TextView = view.findViewById(ViewIds.txtnamaoutlet)
        private val rows: LinearLayout = view.findViewById(R.id.listItem)

        fun bind(group: PacketItem) {
            // A null tanggal shows as an empty heading.
            outletText.text = group.tanggal ?: ""
            // A recycled holder still carries the previous group's rows, so they are removed
            // before this group's are added.
            rows.removeAllViews()
            for (saldo in group.saldo) {
                // Inflated with rows as parent for its layout params but not attached; addView
                // then attaches it.
                val row = LayoutInflater.from(activity).inflate(R.layout.list_saldo, rows, false)
                // Digits are grouped by three with the default locale's separator: 150000 gives
                // Rp150,000 where that separator is a comma.
                row.findViewById<TextView>(ViewIds.txtSaldo).text = "Rp" + DecimalFormat("#,###,###").format(saldo.saldo)
                rows.addView(row)
            }
        }
    }
}
