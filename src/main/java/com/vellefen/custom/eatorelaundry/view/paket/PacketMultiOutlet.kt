/*
 * Lists each outlet that has orders as one packet row, with that outlet's orders attached, and
 * shows an empty-state panel when no order matches a known outlet. onCreate joins AppState.outlets
 * with AppState.orders and keeps one id per outlet. It builds a fresh PacketItem per id and binds
 * the resulting items to a PacketAdapter on the RecyclerView. Back and the toolbar home button
 * both finish the activity.
 */
package com.vellefen.custom.eatorelaundry.view.paket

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
import unnamed.Order
import unnamed.PacketAdapter
import unnamed.PacketItem
import unnamed.RecyclerViewUtils
import unnamed.ViewIds

class PacketMultiOutlet : BaseActivity() {
    var items = mutableListOf<PacketItem>()
    lateinit var adapter: PacketAdapter
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            super.onBackPressed()
            finish()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat)
        ActivityHelper.setup(this)
        val vToolbar = findViewById<Toolbar>(ViewIds.toolbar).apply {
            title = getString(R.string.paket_saya)
        }
        setSupportActionBar(vToolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        val vNoData = findViewById<LinearLayout>(ViewIds.noData)
        val vTxtnodata = findViewById<TextView>(ViewIds.txt_nodata).apply {
            setText(getString(R.string.belum_ada_data))
        }

        val data:MutableList<Order> = mutableListOf()
        // The outer loop runs over outlets, so data is grouped in AppState.outlets order, and
        // orders whose id_outlet matches no outlet are dropped. For example, outlets [A, B] with
        // orders [b1, a1, a2] give data [a1, a2, b1].
        for(j in 0 until AppState.outlets.size){
            for(g in AppState.orders.indices){
                if(AppState.orders[g].id_outlet == AppState.outlets[j].id){
                    data.add(AppState.orders[g])
                }
            }
        }

        items.clear()
        // distinctBy keeps the first order for each outlet id, so getId follows outlet order,
        // giving [A, B] from the example above.
        val distinctOrderList = data.distinctBy { it.id_outlet }

        val getId = arrayListOf<String>()
        getId.addAll(distinctOrderList!!.map {
            it.id_outlet
        })

        for(a in getId.indices){
            val itemPacket = PacketItem()
            val outlet = AppState.outlets.firstOrNull{it.id == getId[a]}
            // Null when AppState.outlets has no match.
            itemPacket.tanggal = outlet?.nama
            // kuota is filtered from all of AppState.orders rather than data, which yields the
            // same orders because each id came from a matched outlet; in the example A gets [a1,
            // a2] and B gets [b1].
            val getKuota = AppState.orders.filter {
                getId[a] == it.id_outlet
            }
            itemPacket.kuota = ArrayList(getKuota)
            items.add(itemPacket)
        }
        vNoData.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        adapter = PacketAdapter(items, this)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = mLayoutManager
        RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

}
