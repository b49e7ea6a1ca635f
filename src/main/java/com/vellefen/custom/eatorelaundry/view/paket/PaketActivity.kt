/*
 * Shows the user name held in AppState and a list of packet rows, one per outlet that has orders,
 * each carrying that outlet's orders. loadData builds items from AppState.outlets and
 * AppState.orders, then fills the list, the empty-state panel and the header texts inside the view
 * it is given. onCreateView inflates the layout and loads once. onStart then copies the stored
 * session's user details into AppState and loads again into rootView. The fragment also limits the
 * host's option menu to the inbox entry.
 */
package com.vellefen.custom.eatorelaundry.view.paket

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R
import unnamed.AppState
import unnamed.Order
import unnamed.PacketAdapter
import unnamed.PacketItem
import unnamed.RecyclerViewUtils
import unnamed.SessionManager
import unnamed.ViewIds

class PaketActivity : Fragment() {
    lateinit var rootView : View
    var items = mutableListOf<PacketItem>()
    var adapter: PacketAdapter? = null
    /**
     * Rebuilds items from scratch on each call, clearing it first so that the calls from
     * onCreateView and onStart do not duplicate rows. The view passed in must contain the noData,
     * recyclerView, txtnama and txtgreeting ids.
     */
    fun loadData(it: View){
        val data:MutableList<Order> = mutableListOf()
        for(j in 0 until AppState.outlets.size){
            for(g in AppState.orders.indices){
                if(AppState.orders[g].id_outlet == AppState.outlets[j].id){
                    data.add(AppState.orders[g])
                }
            }
        }

        items.clear()
        val distinctOrderList = data.distinctBy { it.id_outlet }

        val getId = arrayListOf<String>()
        getId.addAll(distinctOrderList!!.map {
            it.id_outlet
        })

        // Makes one new PacketItem per outlet id, with tanggal set to the outlet name and kuota
        // set to all of that outlet's orders. For example, outlet A with orders a1 and a2 gives
        // one row with kuota [a1, a2].
        for(a in getId.indices){
            val itemPacket = PacketItem()
            val outlet = AppState.outlets.firstOrNull{it.id == getId[a]}
            itemPacket.tanggal = outlet?.nama
            val getKuota = AppState.orders.filter {
                getId[a] == it.id_outlet
            }
            itemPacket.kuota = ArrayList(getKuota)
            items.add(itemPacket)
        }

        val vNoData = it.findViewById<LinearLayout>(ViewIds.noData)
        vNoData.visibility = if (items.isNotEmpty()) View.GONE else View.VISIBLE
        adapter = PacketAdapter(items, activity)
        val mLayoutManager = LinearLayoutManager(context)
        it.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = mLayoutManager
        RecyclerViewUtils.setup( it.findViewById<RecyclerView>(ViewIds.recyclerView))
        it.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        val vTxtnama = it.findViewById<TextView>(ViewIds.txtnama).apply {
            setText(AppState.userName)
        }
        val vTxtdata = it.findViewById<TextView>(ViewIds.txtgreeting).apply {
            setText(getString(R.string.ini_adalah_list_faforit))
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.activity_menu_laporan, container, false)
        setHasOptionsMenu(true)
        loadData(root)
        adapter = PacketAdapter(items, activity)
        val mLayoutManager = LinearLayoutManager(context)
        root.findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = mLayoutManager
        RecyclerViewUtils.setup( root.findViewById<RecyclerView>(ViewIds.recyclerView))
        root.findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        val vTxtnodata = root.findViewById<TextView>(ViewIds.txt_nodata).apply {
            setText(getString(R.string.belum_ada_data))
        }
        // rootView is assigned only here, so onStart, which runs after onCreateView, can reload
        // into the same view.
        rootView = root
        return root
    }



    /**
     * Menu.findItem returns null for an absent id, so the host's menu must contain inbox, histori,
     * setting and quit or these lines throw.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.inbox).isVisible = true
        menu.findItem(R.id.histori).isVisible = false
        menu.findItem(R.id.setting).isVisible = false
        menu.findItem(R.id.quit).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onStart() {
        super.onStart()
        val session = SessionManager(context)
        // Only a logged-in session refreshes the AppState user fields. Otherwise they keep their
        // earlier values, and the list still reloads below.
        if (session.isLoggedIn()) {
            val mUserDetail = session.userDetails
            // set user id
            AppState.userDocId = mUserDetail["user_docid"].toString() + ""
            // set user nama
            AppState.userName = mUserDetail["user_nama"].toString() + ""
            AppState.userPhone = mUserDetail["user_hp"].toString() + ""
            // set user email
            AppState.userEmail = mUserDetail["user_email"].toString() + ""
            // set user alamat
            AppState.userAddress = mUserDetail["user_alamat"].toString() + ""
            AppState.userGender = mUserDetail["user_gender"].toString() + ""
            // set user image url
            AppState.userImageUrl = mUserDetail["user_url_image"].toString() + ""
            AppState.userLatitude = mUserDetail["user_latitude"].toString() + ""
            AppState.userLongitude = mUserDetail["user_langitude"].toString() + ""
            AppState.userUid = mUserDetail["user_uid"].toString() + ""
            AppState.userNote = ""
        }
        Log.e("getlist",AppState.outlets.size.toString())
        // Reloading here shows the userName set just above, which the first loadData in
        // onCreateView ran before. It also picks up any change to outlets or orders made since the
        // view was created.
        loadData(rootView)

    }

}
