/*
 * Shows the order history screen: it takes the orders of every outlet in AppState whose status is
 * "Dibatalkan" or "Diambil", groups them under an Indonesian "month year" label and hands the
 * groups to an OrderGroupAdapter on a vertical RecyclerView. All the work happens once in
 * onCreate. It reads AppState.outlets and AppState.transactions, fills the groups field and then
 * binds the adapter, so the list shows AppState as it was when the screen was created. The no-data
 * panel shows instead when no order qualifies.
 */
package com.vellefen.custom.eatorelaundry.view.riwayat

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.OrderGroupAdapter
import unnamed.OrderTimeComparator
import unnamed.PacketItem
import unnamed.PesananModel
import unnamed.RecyclerViewUtils
import unnamed.ViewIds

class RiwayatActivity : BaseActivity() {
    internal lateinit var adapter: OrderGroupAdapter
    /**
     * Filled in onCreate with one PacketItem per month label; this same list object is passed to
     * the adapter.
     */
    private var groups: MutableList<PacketItem> = mutableListOf()
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat)
        ActivityHelper.setup(this)
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(getString(R.string.riwayat_transaksi))
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<TextView>(ViewIds.txt_nodata).setText(getString(R.string.belum_adadata))

        val orlist: MutableList<PesananModel> = mutableListOf()

        // Orders are collected outlet by outlet. An order whose id_outlet matches no outlet is
        // dropped, and an outlet listed twice in AppState.outlets contributes its orders twice.
        for (otl in AppState.outlets) {
            Log.e("otl", otl.id.toString())
            val or: MutableList<PesananModel> =
                    AppState.transactions.filter { it.id_outlet == otl.id }.toMutableList()
            orlist.addAll(
                    or.filter { it.status_pengerjaan == "Dibatalkan" || it.status_pengerjaan == "Diambil" }.toMutableList()
            )
        }

        val getsemuabulan = orlist.map {
            val cal: Calendar = Calendar.getInstance()
            cal.time = it.waktu_pesan.toDate()

            // Calendar.MONTH is zero-based, so index 2 gives "Maret". The year comes from
            // SimpleDateFormat with Locale.US, so its digits are always ASCII, giving labels such
            // as "Maret" followed by a four-digit year.
            val month = when (cal.get(Calendar.MONTH)) {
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
            "$month ${SimpleDateFormat("yyyy", Locale.US).format(it.waktu_pesan.toDate())}"
        }

        // distinct keeps each label's first occurrence, so groups follow the order in which each
        // month first appears in orlist (outlet order, then transaction order), not calendar
        // order.
        val getbulan = getsemuabulan.distinct()
        Log.e("BULAN", getbulan.toString())

        groups.clear()
        getbulan.forEach { n ->
            val packet = PacketItem()
            packet.tanggal = n

            // Rebuilds the label for every order and keeps the orders whose label equals n. Every
            // n came from orlist, so each group holds at least one order.
            val dataPesanan = orlist.filter { m ->
                val cal: Calendar = Calendar.getInstance()
                cal.time = m.waktu_pesan.toDate()

                val monthSingle = when (cal.get(Calendar.MONTH)) {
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
                n == "$monthSingle ${SimpleDateFormat("yyyy", Locale.US).format(m.waktu_pesan.toDate())}"
            }

            val dataNYATAPesanan: MutableList<PesananModel> = dataPesanan.filter {
                it.status_pengerjaan == "Dibatalkan" || it.status_pengerjaan == "Diambil"
                    }.toMutableList()

            val comparator = OrderTimeComparator<PesananModel>()
              // A list of zero or one order is copied as it is; a longer one is sorted by
              // OrderTimeComparator.
              packet.list = ArrayList(if (dataNYATAPesanan.size > 1) dataNYATAPesanan.sortedWith(comparator)
              else dataNYATAPesanan.toList())

            groups.add(packet)
        }

        // groups is empty exactly when no transaction of a listed outlet had a qualifying status.
        findViewById<LinearLayout>(ViewIds.noData).setVisibility(if (groups.isEmpty()) View.VISIBLE else View.GONE)
        adapter = OrderGroupAdapter(groups, this)

        val llm = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = llm
        RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }
    /**
     * Home runs the back navigation and then finish. Every item, including ones not handled here,
     * is reported as consumed by returning true.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                finish()
            }
        }
        return true
    }
}
