/*
 * Shows the service-selection screen for AppState.selectedOutlet: a collapsing header with the
 * outlet's name, address, distance, rating, delivery fee, promos and banner, and REGULER/PAKET
 * tabs whose lists fill the shared AppState.basket. onCreate fills the header, registers a
 * Firestore listener that keeps AppState.parfumList in step with the outlet's parfum collection,
 * and builds the regular list; onDestroy removes that listener. The basket bar opens
 * TransaksiKonfirmasi with request code 90. onActivityResult then refreshes whichever adapter
 * AppState.isPaketMode names, so setupRegularList or showPaketList must already have built that
 * adapter.
 */
package com.vellefen.custom.eatorelaundry.view.transaksi

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_transaksi_reguler.*
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.BasketChangeListener
import unnamed.DetailItem
import unnamed.DetailModel
import unnamed.OngkirInfoDialog
import unnamed.PacketItem
import unnamed.PaketAdapter
import unnamed.PaketBasketUpdater
import unnamed.PromoInfoDialog
import unnamed.RatingInfoDialog
import unnamed.RecyclerViewUtils
import unnamed.RegularAdapter
import unnamed.StoreInfoSheet

class TransaksiActivity : BaseActivity() {
    /**
     * Filled by showPaketList with one PacketItem per distinct outlet id among the matching
     * orders; only its first element feeds paketAdapter.
     */
    var paketList: MutableList<PacketItem> = mutableListOf()
    /**
     * Both adapters are lateinit. paketAdapter is assigned only in showPaketList and
     * regularAdapter only in setupRegularList, and onActivityResult reads one of them.
     */
    lateinit var paketAdapter: PaketAdapter
    lateinit var regularAdapter: RegularAdapter
    /**
     * Kept so that onDestroy can remove the snapshot listener registered in onCreate.
     */
    var parfumListener: ListenerRegistration? = null

    // Holds the currently running instance of this screen
    object ActivityHolder {
        @JvmStatic
        var currentActivity: Activity? = null
    }

    val onBackClick = View.OnClickListener { onBackPressed() }

    val showJarakInfo = View.OnClickListener {
        val sheet = StoreInfoSheet()
        sheet.show(supportFragmentManager, sheet.tag)
    }

    val showOngkirInfo = View.OnClickListener {
        val dialog = OngkirInfoDialog()
        dialog.show(supportFragmentManager, dialog.tag)
    }

    val showPromoInfo = View.OnClickListener {
        val dialog = PromoInfoDialog()
        dialog.show(supportFragmentManager, dialog.tag)
    }

    val showRatingInfo = View.OnClickListener {
        val dialog = RatingInfoDialog()
        dialog.show(supportFragmentManager, dialog.tag)
    }

    val openKonfirmasi = View.OnClickListener {
        // Request code 90 is the one onActivityResult checks before refreshing the list and the
        // basket bar.
        startActivityForResult(Intent(this, TransaksiKonfirmasi::class.java), 90)
    }

    /**
     * Posted from onCreate with a 500 ms delay. It builds the regular list even when the tabs are
     * visible, and rebuilds it when onCreate already built it for an outlet without orders.
     */
    val showRegularDelayed = {
        setupRegularList()
    }

    /**
     * Firestore listener for this outlet's parfum collection. On error the previous
     * AppState.parfumList are kept as they are; otherwise the list is cleared, refilled from the
     * snapshot and sorted, so each update replaces the content rather than adding to it.
     */
    val loadParfumList = loadParfumList@{ snapshot: QuerySnapshot?, error: FirebaseFirestoreException? ->
        if (error != null) {
            return@loadParfumList
        }

        AppState.parfumList.clear()
        snapshot?.forEach { doc ->
            doc.toObject(DetailItem::class.java).apply {
                // Copies the Firestore document id onto the mapped item, replacing whatever id the
                // mapping produced.
                id = doc.id
                AppState.parfumList.add(this)
            }
        }

        // Sorts case-insensitively by nama; for example lavender, Apel, melati become Apel,
        // lavender, melati.
        AppState.parfumList.sortWith(compareByNama)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_transaksi_reguler)
        toolbar.title = getString(R.string.pilih_layanan)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().statusBarColor = Color.TRANSPARENT
        }

        // Keeps this instance reachable through ActivityHolder for code outside the activity. It
        // is overwritten by each new instance and cleared when this one is destroyed.
        ActivityHolder.currentActivity = this
        getSharedPreferences("VellefenClient", MODE_PRIVATE).edit()
        // AppState.selectedOutlet must be set before this screen starts, because the !! accesses
        // throw otherwise.
        Log.e("Selected Outlet", AppState.selectedOutlet.toString())
        // The closed banner shows in three cases: the outlet is unavailable, it is available but
        // not open, or the current distance exceeds its radius, and only the last case changes the
        // text. With jarak 5, a jarak_sekarang of 5.2 shows the out-of-range text but 5.0 does
        // not, since the test is strictly greater.
        if (AppState.selectedOutlet!!.available) {
            if (!AppState.selectedOutlet!!.open) {
                bannerTutup.visibility = View.VISIBLE
            }
            val jarak = AppState.selectedOutlet!!.jarak_sekarang

            if (jarak > AppState.selectedOutlet!!.jarak.toDouble()) {
                bannerTutup.visibility = View.VISIBLE
                txttutup.text = getString(R.string.tidak_dalam_jangkauan)
            }
        } else {
            bannerTutup.visibility = View.VISIBLE
        }


        // Every filtered order has the selected outlet's id_outlet, so uniqueOutletIds holds at
        // most one element. Empty means there are no orders at this outlet, so the tabs are hidden
        // and the regular list is shown straight away.
        val orderFilterList = AppState.orders.filter {
            it.id_outlet == AppState.selectedOutlet!!.id
        }
        val outletIds = orderFilterList.map { it.id_outlet }
        val uniqueOutletIds = outletIds.distinct()
        if (uniqueOutletIds.isEmpty()) {
            tabLayanan.visibility = View.GONE
            layananlondri.visibility = View.VISIBLE
            setupRegularList()
        }


        // Tabs are added even when hidden. Index 0 is REGULER and index 1 is PAKET, which matches
        // the position check in onTabSelected.
        tabLayanan.addTab(
            tabLayanan.newTab().setText("REGULER"))
        tabLayanan.addTab(
            tabLayanan.newTab().setText("PAKET"))
        tabLayanan.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {

                if (tab.position == 0) {
                    // Every tab switch empties AppState.basket before the new list is built, so
                    // choices made under one tab never carry over. The emptiness check below runs
                    // after both the clear and the rebuild.
                    AppState.basket.clear()
                    noData.visibility = View.GONE
                    recyclerViewPaket.visibility = View.GONE
                    recyclerViewReg.visibility = View.VISIBLE
                    reloadRegularList(this@TransaksiActivity)
                    if (!AppState.basket.isEmpty()) {
                        basket.visibility = View.VISIBLE
                    } else {
                        basket.visibility = View.GONE
                    }
                } else {


                    // uniqueOutletIds was captured in onCreate, so orders added to AppState.orders
                    // later do not change which branch runs here.
                    if (uniqueOutletIds.isEmpty()) {
                        AppState.basket.clear()
                        noData.visibility = View.VISIBLE
                        txt_nodata.text = "Anda tidak memiliki layanan paket"
                        recyclerViewReg.visibility = View.GONE
                        recyclerViewPaket.visibility = View.GONE

                    } else {
                        AppState.basket.clear()
                        noData.visibility = View.GONE
                        recyclerViewReg.visibility = View.GONE
                        recyclerViewPaket.visibility = View.VISIBLE
                        showPaketList(this@TransaksiActivity)
                        if (!AppState.basket.isEmpty()) {
                            basket.visibility = View.VISIBLE
                        } else {
                            basket.visibility = View.GONE
                        }
                    }

                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })



        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var isTitleShown = true
            // -1 marks the scroll range as not yet read; it is cached on the first callback.
            var totalScrollRange = -1
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.totalScrollRange
                }
                // verticalOffset runs from 0 when expanded down to -totalScrollRange when
                // collapsed. With a range of 300, the collapsed branch starts at an offset of -290
                // or below.
                if (totalScrollRange + verticalOffset <= 10) {
                    collapsing_toolbar.title = AppState.selectedOutlet!!.nama.uppercase()
                    isTitleShown = true
                    dimOutlet.visibility = View.VISIBLE
                    txttutup.visibility = View.GONE
                } else if (isTitleShown) {
                    collapsing_toolbar.title = " "
                    isTitleShown = false
                    dimOutlet.visibility = View.GONE
                    txttutup.visibility = View.VISIBLE
                }
            }
        })

        // Hides the empty-state view whenever the outlet has any regular services.
        if (AppState.selectedOutlet!!.paket.size != 0) {
            noData.visibility = View.GONE
        }



        val outletRefItem: CollectionReference
        val firestoreItem = FirebaseFirestore.getInstance()
        outletRefItem = firestoreItem.collection("outlet")
        // The listener stays registered until onDestroy, and each change to the collection reruns
        // loadParfumList.
        parfumListener = outletRefItem.document(AppState.selectedOutlet?.id.toString())
            .collection("parfum")
            .addSnapshotListener(loadParfumList)

        txtnamaoutlet.text = AppState.selectedOutlet!!.nama.uppercase()
        txtalamat.text = AppState.selectedOutlet?.alamat

        // Rounds to two decimals: 3.4567 becomes round(345.67) = 346, then 346 / 100.0 = 3.46.
        txtJarak.text = "${Math.round(AppState.selectedOutlet!!.jarak_sekarang * 100.0) / 100.0} Km"

        // Uses the same two-decimal rounding followed by the review count, so 4.666 with 12
        // reviews shows "4.67 (12)".
        txtRating.text = "${Math.round(AppState.selectedOutlet!!.total_rating * 100.0) / 100.0} (${AppState.selectedOutlet?.total_review})"

        // ongkir_jenis "2" shows a fixed fee and "1" shows By Outlet; any other value, including
        // null, shows the free-delivery text.
        if (AppState.selectedOutlet?.ongkir_jenis == "2") {
            val ong = AppState.selectedOutlet?.biaya_ongkir
            // biaya_ongkir must parse as an integer. 15000 is shown as Rp15,000 where the default
            // locale groups with commas.
            txtOngkir.text = "Rp" + DecimalFormat("#,###,###").format(Integer.valueOf(ong))
        } else if (AppState.selectedOutlet?.ongkir_jenis == "1") {
            txtOngkir.text = "By Outlet"
        } else {
            txtOngkir.text = getString(R.string.gratis_ongkir)
        }

        // Both promos empty hides the area, and only promo1 set hides the second line. Otherwise
        // both texts are set, so a lone promo2 leaves txtpromo1 without text.
        if (AppState.selectedOutlet!!.preview_promo1.isNullOrEmpty()
            && AppState.selectedOutlet!!.preview_promo2.isNullOrEmpty()
        ) {
            containerPromo.visibility = View.GONE
        } else {
            if (!AppState.selectedOutlet!!.preview_promo1.isNullOrEmpty() &&
                AppState.selectedOutlet!!.preview_promo2.isNullOrEmpty()
            ) {
                txtpromo1.text = AppState.selectedOutlet?.preview_promo1
                promo2.visibility = View.GONE
            } else {
                txtpromo1.text = AppState.selectedOutlet?.preview_promo1
                txtpromo2.text = AppState.selectedOutlet?.preview_promo2
            }
        }
        // Only an empty string selects the bundled banner; a null url_banner goes to the else
        // branch and is passed to Glide.
        if (AppState.selectedOutlet?.url_banner == "") {
            Glide.with(this)
                .load(R.drawable.banner0)
                .into(bannerOutlet)
        } else {
            Glide.with(this)
                .load(AppState.selectedOutlet?.url_banner)
                .into(bannerOutlet)
        }


        // If AppState.basket already holds items on entry, the bar shows at once. The plural
        // resource picks its wording from the count, for example 1 or 3.
        if (!AppState.basket.isEmpty()) {
            txtitem.text = resources.getQuantityString(R.plurals.Layanan, AppState.basket.size, AppState.basket.size)
            basket.visibility = View.VISIBLE
        } else {
            basket.visibility = View.GONE
        }
        basket.setOnClickListener(openKonfirmasi)

        Handler().postDelayed(showRegularDelayed, 500)

        btnBackpress.setOnClickListener(onBackClick)
        txtMoreJarak.setOnClickListener(showJarakInfo)
        txtMoreOngkir.setOnClickListener(showOngkirInfo)
        txtMorePromo.setOnClickListener(showPromoInfo)
        txtMoreRating.setOnClickListener(showRatingInfo)

    }


    override fun onDestroy() {
        super.onDestroy()
        // The parfum listener and the holder would otherwise keep this screen alive.
        parfumListener?.remove()
        // The identity check stops an older instance that is finishing late from clearing a newer
        // instance held in the holder.
        if (ActivityHolder.currentActivity === this) ActivityHolder.currentActivity = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Returns true for every item, so no selection falls through to the superclass handling.
        return true
    }

    public override fun onBackPressed() {
        // Leaving the screen discards the note and the basket, so the next outlet starts empty.
        AppState.keterangan = ""
        AppState.basket.clear()
        super.onBackPressed()
        finish()
    }

    fun setupRegularList() {
        // The REGULER list is the one onActivityResult refreshes from now on, as in SingleOutlet.
        AppState.isPaketMode = false
        // This local shadows the paketList property. The regular list shows the outlet's own
        // paket, not the list derived from orders.
        val paketList = AppState.selectedOutlet!!.paket
        // On each basket change, the listener updates the count label and the bar from the
        // adapter's map.
        regularAdapter = RegularAdapter(paketList, this, object : BasketChangeListener {
            override fun onBasketChanged(basketItems: MutableMap<String, DetailModel>) {
                txtitem.text = resources.getQuantityString(R.plurals.Layanan, basketItems.size, basketItems.size)
                if (!basketItems.isEmpty()) {
                    basket.visibility = View.VISIBLE
                } else {
                    basket.visibility = View.GONE
                }
            }
        })

        recyclerViewReg.layoutManager = LinearLayoutManager(this)
        RecyclerViewUtils.setup(recyclerViewReg)
        recyclerViewReg.adapter = regularAdapter
        // The shimmer placeholder is hidden once a list adapter is attached.
        shimmerHeader.visibility = View.GONE
    }

    /**
     * Sets isPaketMode, which onActivityResult reads to pick the adapter to refresh. Only
     * paketList[0] is shown, and reading it requires at least one matching order; the tab branch
     * calls this only when uniqueOutletIds is not empty.
     */
    val showPaketList: (TransaksiActivity) -> Unit = { transaksi ->
        AppState.isPaketMode = true


        val orderFilterList = AppState.orders.filter {
            // Recomputes onCreate's filter from the current AppState.orders.
            it.id_outlet == AppState.selectedOutlet.id
        }
        val outletIds = orderFilterList.map { it.id_outlet }
        val uniqueOutletIds = outletIds.distinct()
        Log.e("BULAN", uniqueOutletIds.toString())
        transaksi.paketList.clear()

        for (outletId in uniqueOutletIds) {
            val paketItem = PacketItem()
            val filteredOrders = AppState.orders.filter {
                outletId == it.id_outlet
            }

            // Each kuota is a new ArrayList copy of the matching orders, so clearing paketList
            // leaves AppState.orders untouched.
            paketItem.kuota = ArrayList(filteredOrders)
            transaksi.paketList.add(paketItem)
        }
        Log.e("cekdata", transaksi.paketList[0].kuota.toString())

        transaksi.paketAdapter = PaketAdapter(transaksi.paketList[0].kuota, transaksi, PaketBasketUpdater(transaksi))
        val layoutManager = LinearLayoutManager(
            transaksi,
            LinearLayoutManager.VERTICAL,
            false
        )
        transaksi.recyclerViewPaket.layoutManager = layoutManager
        RecyclerViewUtils.setup(transaksi.recyclerViewPaket)
        transaksi.recyclerViewPaket.adapter = transaksi.paketAdapter
        transaksi.noData.visibility = View.GONE
        transaksi.shimmerHeader.visibility = View.GONE

    }

    companion object {

        /**
         * Lets the tab listener rebuild the list for a given instance; it only forwards to
         * setupRegularList.
         */
        val reloadRegularList: (TransaksiActivity) -> Unit = { transaksi ->
            transaksi.setupRegularList()
        }

        /**
         * lowercase() uses the root locale, so case does not affect order. Names that compare
         * equal return 0, and sortWith keeps their existing order because it is stable.
         */
        val compareByNama = Comparator<DetailItem> { item1, item2 ->
            item1.nama.lowercase().compareTo(item2.nama.lowercase())
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the confirmation request with RESULT_OK is handled; a cancelled return leaves the
        // list and the basket bar as they were.
        if (requestCode == 90) {
            if (resultCode == Activity.RESULT_OK) {
                if (AppState.isPaketMode) {
                    paketAdapter.notifyDataSetChanged()
                } else {
                    regularAdapter.notifyDataSetChanged()
                }
                // After the adapter refresh, the label and the bar are recomputed from
                // AppState.basket.
                txtitem.text = resources.getQuantityString(R.plurals.Layanan, AppState.basket.size, AppState.basket.size)
                if (!AppState.basket.isEmpty())
                    findViewById<View>(R.id.basket).visibility = View.VISIBLE
                else
                    findViewById<View>(R.id.basket).visibility = View.GONE
            }
        }
    }

}
