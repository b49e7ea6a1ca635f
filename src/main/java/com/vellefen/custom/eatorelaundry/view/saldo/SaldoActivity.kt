/*
 * Shows balances grouped by outlet. Entries in AppState.saldoList that belong to an outlet in
 * AppState.outlets are grouped per id_outlet, each group is headed by the outlet's name, and the
 * groups are bound to a SaldoAdapter on a vertical RecyclerView. It reuses the activity_riwayat
 * layout and shows its no-data panel when no entry matches.
 */
package com.vellefen.custom.eatorelaundry.view.saldo

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.PacketItem
import unnamed.RecyclerViewUtils
import unnamed.SaldoAdapter
import unnamed.SaldoModel
import unnamed.ViewIds

class SaldoActivity : BaseActivity() {
    private var groups: MutableList<PacketItem> = mutableListOf()
    internal lateinit var adapter: SaldoAdapter
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_riwayat)
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(getString(R.string.saldosaya))
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        findViewById<TextView>(ViewIds.txt_nodata).setText(getString(R.string.belum_ada_data))
        val orlist: MutableList<SaldoModel> = mutableListOf()

        // Only entries whose id_outlet matches a listed outlet reach orlist, so entries for any
        // other outlet never get a group.
        for (otl in AppState.outlets) {
            val or: MutableList<SaldoModel> =
                    AppState.saldoList.filter { it.id_outlet == otl.id }.toMutableList()
            orlist.addAll(or)
        }
        groups.clear()
        val hashes = HashSet<String>()
        // HashSet.add returns true only the first time an id is seen, so orlist2 holds one entry
        // per outlet in first-seen order: for entries A, B, A it keeps the first A and the B.
        val orlist2 = orlist.filter { hashes.add(it.id_outlet) }
        orlist2.forEach { m ->
            val packet = PacketItem()
            // The header is null when AppState.outlets has no entry with this id.
            packet.tanggal = AppState.outlets.find { it.id == m.id_outlet }?.nama
            // Each group's list is taken from the full saldoList rather than orlist. With entries
            // A, B, A, group A gets two entries and B gets one, and a duplicate outlet in
            // AppState.outlets does not double them.
            packet.saldo = ArrayList(AppState.saldoList
                    .filter { m.id_outlet == it.id_outlet })

            groups.add(packet)
        }
        findViewById<LinearLayout>(ViewIds.noData)
                .setVisibility(if (groups.isEmpty()) View.VISIBLE else View.GONE)
        adapter = SaldoAdapter(groups, this)

        val llm = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = llm
        RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }
    /**
     * Returns true for every item; only home triggers the back navigation and finish.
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
