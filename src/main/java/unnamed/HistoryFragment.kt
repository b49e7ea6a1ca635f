/*
 * Builds the order history tab for the selected outlet. Finished orders (cancelled or collected)
 * are grouped by a month-and-year label into PacketItems and shown by OrderGroupAdapter, with the
 * no-data view when there are none. The labels are made first and deduplicated; each group then
 * collects its orders by rebuilding the same label for every transaction. Everything is computed
 * once from AppState.transactions in onCreateView, so new transactions show only when the view is
 * recreated.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellefen.custom.eatorelaundry.R

import kotlinx.android.synthetic.main.activity_riwayat.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HistoryFragment : Fragment() {
    /**
     * Holds one PacketItem per label, in the order the labels first appear among the transactions.
     */
    @JvmField
    var items = mutableListOf<PacketItem>()

    @JvmField
    var adapter: OrderGroupAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_riwayat, container, false)
        // Only orders whose id_outlet equals AppState.selectedOutlet.id are kept.
        var orderList = AppState.transactions.filter {
            it.id_outlet == AppState.selectedOutlet.id
        }
        // Only statuses "Dibatalkan" and "Diambil" remain.
        orderList = orderList.filter {
            it.status_pengerjaan == "Dibatalkan" || it.status_pengerjaan == "Diambil"
        }
        // Indonesian month name followed by the year
        val month = orderList.map {
            val calendar = Calendar.getInstance()
            // Calendar.getInstance uses the device time zone, so an order near a month boundary
            // can fall in either month.
            calendar.time = it.waktu_pesan.toDate()
            // Calendar.MONTH counts from 0, so 0 is January.
            val monthName = when (calendar.get(Calendar.MONTH)) {
                0 -> "Januari"
                1 -> "Februari"
                2 -> "Maret"
                3 -> "April"
                4 -> "Mei"
                5 -> "Juni"
                6 -> "Juli"
                7 -> "Agustus"
                8 -> "September"
                9 -> "Oktober"
                10 -> "November"
                11 -> "Desember"
                else -> ""
            }
            // Locale.US keeps the year in ASCII digits whatever the device locale is. Month 2
            // yields "Maret " plus the four-digit year.
            monthName + ' ' + SimpleDateFormat("yyyy", Locale.US).format(it.waktu_pesan.toDate())
        }.distinct()
        // Logs the label list at error level every time the view is created.
        Log.e("BULAN", month.toString())

        // The field outlives the view, so without this a recreated view would add every group a
        // second time.
        items.clear()
        month.forEach { m ->
            val packetItem = PacketItem()
            packetItem.tanggal = m
            // Each group rescans every order. The label must be built exactly as above, or the
            // group comes out empty.
            var orderList = AppState.transactions.filter {
                it.id_outlet == AppState.selectedOutlet.id
            }
            orderList = orderList.filter {
                val calendar = Calendar.getInstance()
                calendar.time = it.waktu_pesan.toDate()
                val monthName = when (calendar.get(Calendar.MONTH)) {
                    0 -> "Januari"
                    1 -> "Februari"
                    2 -> "Maret"
                    3 -> "April"
                    4 -> "Mei"
                    5 -> "Juni"
                    6 -> "Juli"
                    7 -> "Agustus"
                    8 -> "September"
                    9 -> "Oktober"
                    10 -> "November"
                    11 -> "Desember"
                    else -> ""
                }
                // An order joins group m only when its rebuilt label equals m character for
                // character.
                m == monthName + ' ' + SimpleDateFormat("yyyy", Locale.US).format(it.waktu_pesan.toDate())
            }
            // The status filter runs after the month filter, and the result is copied into a new
            // ArrayList before it is stored.
            orderList = ArrayList(orderList.filter {
                it.status_pengerjaan == "Dibatalkan" || it.status_pengerjaan == "Diambil"
            })
            packetItem.list = orderList
            items.add(packetItem)
        }
        // AppState.hideActions is set to false every time this tab builds its view.
        AppState.hideActions = false

        // The layout's own toolbar is hidden inside this tab.
        view.toolbarriwayat.visibility = View.GONE

        // noData is shown only when no month group exists.
        view.noData.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        adapter = OrderGroupAdapter(items, requireActivity())
        val mLayoutManager = LinearLayoutManager(activity)
        view.recyclerView.layoutManager = mLayoutManager
        RecyclerViewUtils.setup(view.recyclerView)
        view.recyclerView.adapter = adapter

        return view
    }
}
