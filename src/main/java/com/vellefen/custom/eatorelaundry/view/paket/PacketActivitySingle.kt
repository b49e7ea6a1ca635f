/*
 * Shows the orders of the currently selected outlet as packet rows, with an empty-state panel when
 * there are none. onCreate reads AppState once, groups the orders by outlet id into PacketItem
 * entries held in items, and hands that list to a PacketAdapter on the RecyclerView. Nothing here
 * rebuilds the list later, so the screen must be reopened to reflect changed orders.
 */
package com.vellefen.custom.eatorelaundry.view.paket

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
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.Order
import unnamed.PacketAdapter
import unnamed.PacketItem
import unnamed.RecyclerViewUtils
import unnamed.ViewIds

class PacketActivitySingle : BaseActivity() {
    var items = mutableListOf<PacketItem>()
    lateinit var adapter: PacketAdapter
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Returns true for every menu item, so only home has an effect; it closes the screen the same
     * way as the back key.
     */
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
        val itemPacket = PacketItem()
        val getId = arrayListOf<String>()
        // The filter keeps only orders of AppState.selectedOutlet, so distinctlis holds at most
        // one id and the loop below runs zero or one time. For example, orders [o1 at X, o2 at Y,
        // o3 at X] with X selected give distinctlis [X] and one item whose kuota is [o1, o3].
        val data:List<Order> = AppState.orders.filter { it.id_outlet == AppState.selectedOutlet.id }
        getId.addAll(data.map {
            it.id_outlet
        })
        val distinctlis = getId.distinct()
        Log.e("BULAN",distinctlis.toString())
        items.clear()
        for(a in distinctlis.indices){
            val outlet = AppState.outlets.firstOrNull{it.id == distinctlis[a]}
            // Null when the outlet is missing from AppState.outlets.
            itemPacket.tanggal = outlet?.nama
            val getKuota = AppState.orders.filter {
                distinctlis[a] == it.id_outlet
            }
            itemPacket.kuota = ArrayList(getKuota)
            items.add(itemPacket)
        }
        // The empty-state panel shows only when no order belongs to the selected outlet.
        vNoData.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        adapter = PacketAdapter(items, this)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = mLayoutManager
        RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }

}
