/*
 * Runs the home screen for a single outlet, built from AppState.outlets[0], so onCreate needs at
 * least one outlet loaded. It shows an info carousel and REGULER and PAKET tabs, each backed by
 * its own adapter; basket changes show or hide a basket bar that opens TransaksiKonfirmasi. On
 * each start the user fields are reloaded from SessionManager and GPS is checked. The first
 * location fix, or a location picked by hand, flows through updateDistance into updateLocation.
 * That method reverse-geocodes the point, posts it to ApiService and attaches Firestore listeners
 * that rewrite AppState.orders, transactions and saldoList. All state shared with other screens
 * lives in AppState, and every Firestore listener is removed in onDestroy.
 */
package com.vellefen.custom.eatorelaundry

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.database.dbApp
import com.vellefen.custom.eatorelaundry.view.akun.AkunActivitySingle
import com.vellefen.custom.eatorelaundry.view.akun.InformasiActivity
import com.vellefen.custom.eatorelaundry.view.akun.SettingActivity
import com.vellefen.custom.eatorelaundry.view.login.LoginActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifDetail
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivitySingle
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiActivity
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiKonfirmasi
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.jama.carouselview.CarouselView
import com.jama.carouselview.enums.IndicatorAnimationType
import com.jama.carouselview.enums.OffsetType
import com.schibstedspain.leku.LocationPickerActivity
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import unnamed.ApiService
import unnamed.AppCleaner
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.BasketChangeListener
import unnamed.BasketUpdater
import unnamed.CarouselItem
import unnamed.DatabaseFactory
import unnamed.DetailItem
import unnamed.DetailModel
import unnamed.DetailOutletCallback
import unnamed.DistanceCalculator
import unnamed.OrderOutletsCallback
import unnamed.ActivityHelper
import unnamed.GpsDialogFragment
import unnamed.OngkirInfoDialog
import unnamed.Order
import unnamed.PacketItem
import unnamed.PaketAdapter
import unnamed.PesananModel
import unnamed.PromoInfoDialog
import unnamed.RatingInfoDialog
import unnamed.RecyclerViewUtils
import unnamed.RegularAdapter
import unnamed.SaldoModel
import unnamed.SessionManager
import unnamed.StoreInfoSheet

/**
 * Covers the deprecated calls below: the no-argument Handler constructor, startActivityForResult
 * with onActivityResult, onBackPressed and the LocationRequest constructor with its setters.
 */
@Suppress("DEPRECATION")
class SingleOutlet : BaseActivity() {

    /**
     * Used only by logout to clear the session; onStart makes its own local SessionManager.
     */
    private var sessionManager: SessionManager? = null
    private lateinit var paketAdapter: PaketAdapter
    private lateinit var regulerAdapter: RegularAdapter
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set by the first back press and reset 2000 ms later, so only a second press inside that
     * window leaves the screen.
     */
    private var backPressedOnce = false
    /**
     * Last value from DistanceCalculator. updateDistance compares it with outlets[0].jarak and
     * copies it into jarak_sekarang.
     */
    private var distance = 0f
    private var latitude = ""
    private var longitude = ""
    /**
     * Request codes matched in onActivityResult. The confirmation screen uses the literal 90
     * instead of a field.
     */
    private val locationPickerRequestCode = 2
    private val gpsRequestCode = 199
    /**
     * "in" is the legacy Java language code for Indonesian, so the geocoder returns address lines
     * in Indonesian.
     */
    private val indonesiaLocale = Locale("in", "ID")
    /**
     * Stays null until onCreateOptionsMenu first runs, which is why onStart checks it before
     * touching the badge.
     */
    private var notifBadge: TextView? = null
    /**
     * Rebuilt from scratch by every setupPaketList call.
     */
    private var packetItems: MutableList<PacketItem> = mutableListOf()
    /**
     * Replaced in onCreate. The carousel listener reads this field, not the local list, on every
     * page bind.
     */
    private var carouselItems = mutableListOf<CarouselItem>()
    /**
     * Starts true and turns false as soon as any info item is added; the carousel then loads each
     * item's url instead of its image.
     */
    private var useLocalImages: Boolean = true
    // The parfum listener of onCreate and the customer's listeners of updateLocation; the latter are
    // removed before updateLocation adds them again, and all of them at destroy.
    private var parfumListener: ListenerRegistration? = null
    private val customerListeners = mutableListOf<ListenerRegistration>()


    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_single_outlet)

        // Reset on each creation; openKonfirmasi sets it true again.
        AppState.konfirmasiOpened =false
        findViewById<Toolbar>(R.id.toolbarSingle).title = getString(R.string.nama_aplikasi)
        setSupportActionBar(findViewById(R.id.toolbarSingle))
        findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
        // Cleared so onStart asks for a location. Both onStart and the location callback check
        // this flag before acting.
        AppState.locationFetched= false
        sessionManager = SessionManager(this)


        TransaksiActivity.ActivityHolder.currentActivity = this

        // Keeps the subscriptions of outlets[0] only, so listOutlet is either empty or that single
        // outlet id. For example, orders at outlets A, A, B with outlets[0] = A give two orders
        // and listOutlet = [A]. The tab listener captures this value, so the PAKET tab judges by
        // the orders present at creation.
        val langganan = AppState.orders.filter { order -> order.id_outlet ==AppState.outlets[0].id }
        val listOutlet = langganan.map { it.id_outlet }.distinct()

        // With no subscription the tab bar is hidden and only the reguler list is offered.
        if(listOutlet.isEmpty()){
            findViewById<TabLayout>(R.id.tabLayanan).visibility = View.GONE
            findViewById<TextView>(R.id.layananLondri).visibility = View.VISIBLE
            setupRegulerList()
        }

        // Each info entry is a map. Every field is read through toString, so a missing key becomes
        // the text "null" rather than an error.
        if(AppState.infoList.isNotEmpty()){
            val carouselItems = mutableListOf<CarouselItem>()

            AppState.infoList.forEach{ item ->
                val carouselItm = CarouselItem()
                carouselItm.judul = item["nama"].toString()
                carouselItm.subjudul = item["nama"].toString()
                carouselItm.jenis = "Informasi"
                carouselItm.url = item["url"].toString()
                carouselItm.content = item["content"].toString()
                carouselItm.urlContent = item["url_content"].toString()
                carouselItems.add(carouselItm)
                useLocalImages= false
            }

            this.carouselItems = carouselItems

            val carouselView = findViewById<CarouselView>(R.id.carousel)

            // The size sets the page count; the listener below is called once per page position to
            // fill it.
            carouselView.setSize(carouselItems.size)
            carouselView.setIndicatorAnimationType(IndicatorAnimationType.THIN_WORM)
            carouselView.setCarouselOffset(OffsetType.CENTER)
            // Reads this.carouselItems by position, so the page index matches the list built
            // above.
            carouselView.setCarouselViewListener { view, position ->
                val imageView = view.findViewById<ImageView>(R.id.imageView)

                Glide.with(carouselView.context)
                    .load(if (useLocalImages) this.carouselItems[position].image else this.carouselItems[position].url)
                    .into(imageView)
            }

            // The indicator is hidden while the carousel itself is shown.
            carouselView.hideIndicator(true)
            carouselView.show()

            if (carouselItems.size>0){
                // The promo area and carousel become visible and the shimmer placeholder is
                // removed.
                findViewById<RelativeLayout>(R.id.viewPromo).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.dataPromo).visibility = View.VISIBLE
                findViewById<CarouselView>(R.id.carousel).visibility = View.VISIBLE
                findViewById<View>(R.id.divCarousel).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmerPromo).visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.viewPromo).visibility = View.GONE
                findViewById<LinearLayout>(R.id.dataPromo).visibility = View.GONE
                findViewById<ShimmerFrameLayout>(R.id.shimmerPromo).visibility = View.GONE

            }

        } else {
            // With no info entries the whole promo area and its shimmer are hidden.
            findViewById<ShimmerFrameLayout>(R.id.shimmerPromo).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.viewPromo).visibility = View.GONE
            findViewById<LinearLayout>(R.id.dataPromo).visibility = View.GONE

        }

        // Tab position 0 is REGULER and position 1 is PAKET; the listener branches on these
        // positions.
        findViewById<TabLayout>(R.id.tabLayanan).addTab(findViewById<TabLayout>(R.id.tabLayanan).newTab().setText("REGULER"))
        findViewById<TabLayout>(R.id.tabLayanan).addTab(findViewById<TabLayout>(R.id.tabLayanan).newTab().setText("PAKET"))

        // Every switch clears AppState.basket first, so items chosen in one tab never carry over
        // into the other.
        findViewById<TabLayout>(R.id.tabLayanan).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {

                if (tab!!.position == 0) {
                    //pilih reguler
                    AppState.basket.clear()
                    findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewPaket).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerViewReg).visibility = View.VISIBLE
                    setupRegulerList()
                    if (AppState.basket.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.basket).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(R.id.basket).visibility = View.GONE
                    }
                } else {
                    // listOutlet is the value captured in onCreate, not a fresh read of
                    // AppState.orders.
                    if (listOutlet.isEmpty()) {
                        AppState.basket.clear()
                        findViewById<LinearLayout>(R.id.noData).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txt_nodata).text = "Anda tidak memiliki layanan paket"
                        findViewById<RecyclerView>(R.id.recyclerViewReg).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerViewPaket).visibility = View.GONE
                    } else {
                        AppState.basket.clear()
                        findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerViewReg).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerViewPaket).visibility = View.VISIBLE
                        setupPaketList()
                        if (AppState.basket.isNotEmpty()) {
                            findViewById<LinearLayout>(R.id.basket).visibility = View.VISIBLE
                        } else {
                            findViewById<LinearLayout>(R.id.basket).visibility = View.GONE
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        // The picked point comes back through onActivityResult under locationPickerRequestCode.
        findViewById<LinearLayout>(R.id.contloc).setOnClickListener { openLocationPicker() }

        // Indexing [0] needs at least one outlet. The pickup time list comes from that outlet's
        // antarjemput_baru.
        val list = AppState.outlets
        AppState.jamList = list[0].antarjemput_baru

        findViewById<TextView>(R.id.txtnama).text = AppState.userName

        // selectedOutlet is the outlet that setupPaketList filters orders by.
        AppState.basket.clear()
        AppState.selectedOutlet = list[0]

        val db = FirebaseFirestore.getInstance()
        val outletCollection :CollectionReference = db.collection("outlet")
        // Fires once on attach and again on every change under outlet/<id>/parfum. Each snapshot
        // replaces AppState.parfumList as a whole.
        parfumListener = outletCollection.document(AppState.outlets[0].id.toString()).collection("parfum").addSnapshotListener { value, e ->
            if (e != null) {
                return@addSnapshotListener
            }
            // The list is cleared before refilling, so removed documents disappear; a null
            // snapshot leaves the list empty.
            AppState.parfumList.clear()

            value?.let {
                for (document in it) {
                    val parfum = document.toObject(DetailItem::class.java)
                    // The object's id is taken from the Firestore document id.
                    parfum.id = document.id
                    AppState.parfumList.add(parfum)

                }
            }
            // Sorts by lowercased name in the default locale, so case does not matter. For
            // example, "Rose", "melati", "Apel" become Apel, melati, Rose, whereas a plain
            // compareTo would put "melati" last because uppercase letters sort first.
            AppState.parfumList.sortWith(Comparator { o1, o2 ->
                val nama1 = o1.nama.lowercase(Locale.getDefault())
                val nama2 = o2.nama.lowercase(Locale.getDefault())
                nama1.compareTo(nama2)
            })
        }


        if (AppState.basket.isNotEmpty()) {
            // getQuantityString picks the plural form of R.plurals.Layanan for the count and
            // formats the same count into it.
            findViewById<TextView>(R.id.txtitem).text = resources.getQuantityString(R.plurals.Layanan, AppState.basket.size, AppState.basket.size)
            findViewById<LinearLayout>(R.id.basket).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.basket).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.basket).setOnClickListener { openKonfirmasi() }

        // A no-argument Handler posts to the current thread's looper, here the main thread. After
        // 500 ms the reguler adapter is built again from outlets[0].paket.
        Handler().postDelayed({
            setupRegulerList()
        }, 500)


        // Each info row opens its own sheet or dialog.
        findViewById<LinearLayout>(R.id.txtMoreJarakk).setOnClickListener { openJarakInfo() }
        findViewById<LinearLayout>(R.id.txtMoreOngkirr).setOnClickListener { openOngkirInfo() }
        findViewById<TextView>(R.id.txtMorePromoo).setOnClickListener { openPromoInfo() }
        findViewById<LinearLayout>(R.id.txtMoreRatingg).setOnClickListener { openRatingDialog() }
    }

    @SuppressLint("CutPasteId")
    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear()
        menuInflater.inflate(R.menu.menu_all_singleoutlet, menu)
        // Find the menu item with ID "Inbox"
        val menuItem = menu.findItem(R.id.inbox)
        // Get the action view of the menu item
        val actionView = menuItem.actionView
        // Find the TextView from the action view
        notifBadge = actionView!!.findViewById(R.id.notif_badge)
        // The badge shows the unread rows (status 1) of notification.db each time the menu is built.
        val database = DatabaseFactory.databaseBuilder(this, dbApp::class.java, "notification.db").allowMainThreadQueries().build()
        // The database handle is opened and closed every time the menu is built.
        AppState.inboxUnread = database.notificationDao.countUnread()
        DatabaseFactory.close(database)
        // A count of zero or below hides the badge; otherwise the number is shown.
        notifBadge!!.visibility = if (AppState.inboxUnread <= 0) View.GONE else View.VISIBLE
        notifBadge!!.text = AppState.inboxUnread.toString()

        // Handle clicks on the action view
        actionView.setOnClickListener { openNotif() }

        super.onCreateOptionsMenu(menu)
        // Returning true makes the menu display.
        return true
    }

    private fun openNotif() {
        val i_notif = Intent(this, NotifActivity::class.java)
        startActivity(i_notif)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each known id starts its screen or dialog and returns true. The else branch also returns
        // true, so unknown items are consumed and never passed to super.
        return when (item.itemId) {
            R.id.akun -> {
                val i_akun = Intent(this, AkunActivitySingle::class.java)
                startActivity(i_akun)
                true
            }
            R.id.informasi -> {
                val i_info = Intent(this, InformasiActivity::class.java)
                startActivity(i_info)
                true
            }
            R.id.setting -> {
                val i_setting = Intent(this, SettingActivity::class.java)
                startActivity(i_setting)
                true
            }
            R.id.inbox -> {
                val ii = Intent(this, NotifActivity::class.java)
                startActivity(ii)
                return true
            }
            R.id.histori -> {
                val i_riwayat = Intent(this, RiwayatActivitySingle::class.java)
                startActivity(i_riwayat)
                true
            }
            // On Ya, app data is cleared through AppCleaner and the cache directory is deleted
            // recursively. SplashScreen then starts as the root of a fresh task and this activity
            // finishes.
            R.id.clearcache -> {
                val clearCache = AlertDialog.Builder(this)
                clearCache.setTitle("")
                clearCache.setMessage("Delete Cache ?")
                clearCache.setPositiveButton(getString(R.string.Ya)) { dialog, which ->
                    AppCleaner.clear(this)
                    getApplicationContext().getCacheDir().deleteRecursively()
                    Toast.makeText(this, "Cache cleared", Toast.LENGTH_SHORT).show()
                    val mStartActivity = Intent(this, SplashScreen::class.java)
                    // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK;
                    // together they empty the task before the splash starts.
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(mStartActivity)
                    finish()
                }
                clearCache.setNegativeButton(getString(R.string.Tidak)) { dialog, which -> dialog.dismiss() }
                val clearCacheDialog = clearCache.create()
                clearCacheDialog.show()

                true
            }
            R.id.quit -> {
                // On Ya, the push topics are dropped while AppState.userDocId still holds the
                // user's topic. Then Firebase signs out, the session and cache are cleared, and
                // LoginActivity starts as the root of a fresh task, which also removes this
                // activity.
                val logout = AlertDialog.Builder(this)
                logout.setTitle("")
                logout.setMessage("Logout ?")
                logout.setPositiveButton(getString(R.string.Ya)) { dialog, which ->
                    val messaging = FirebaseMessaging.getInstance()
                    messaging.unsubscribeFromTopic(AppState.userDocId)
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("bilasclient")

                    FirebaseAuth.getInstance().signOut()
                    sessionManager?.clear()
                    AppCleaner.clear(applicationContext)
                    getApplicationContext().getCacheDir().deleteRecursively()
                    val i = Intent(this, LoginActivity::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)

                }
                logout.setNegativeButton(getString(R.string.Tidak)) { dialog, which -> dialog.dismiss() }
                val logoutDialog = logout.create()
                logoutDialog.show()

                true
            }
            else -> true
        }
    }

    /**
     * These four helpers each show a new fragment. The tag passed is the fragment's own tag, which
     * is null before it is added.
     */
    private fun openJarakInfo() {
        val modalBottomSheet = StoreInfoSheet()
        modalBottomSheet.show(supportFragmentManager, modalBottomSheet.tag)
    }

    private fun openOngkirInfo() {
        val oitDialogFragment = OngkirInfoDialog()
        oitDialogFragment.show(supportFragmentManager, oitDialogFragment.tag)
    }

    private fun openPromoInfo() {
        val opiDialogFragment = PromoInfoDialog()
        opiDialogFragment.show(supportFragmentManager, opiDialogFragment.tag)
    }

    private fun openRatingDialog() {
        val ratingDialogFragment = RatingInfoDialog()
        ratingDialogFragment.show(supportFragmentManager, ratingDialogFragment.tag)
    }

    private fun openKonfirmasi() {
        val intent = Intent(this, TransaksiKonfirmasi::class.java)
        // Request code 90 is matched in onActivityResult to refresh the lists after the
        // confirmation closes.
        startActivityForResult(intent, 90)
        AppState.konfirmasiOpened = true
    }

    private fun setupRegulerList() {
        // The false value tells onActivityResult to refresh regulerAdapter. Each call replaces the
        // previous adapter with a new one over outlets[0].paket.
        AppState.isPaketMode = false
        val paketlist = AppState.outlets[0].paket
        regulerAdapter = RegularAdapter(paketlist, this, object : BasketChangeListener {
            override fun onBasketChanged(basket: MutableMap<String, DetailModel>) {
                // Runs on every basket change. For example, 3 entries give the plural text for 3
                // with the bar visible, and 0 entries hide the bar.
                findViewById<TextView>(R.id.txtitem).text = resources.getQuantityString(R.plurals.Layanan, basket.size, basket.size)
                if (basket.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.basket).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.basket).visibility = View.GONE
                }
            }
        })

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The layout manager is set before the adapter is attached.
        findViewById<RecyclerView>(R.id.recyclerViewReg).layoutManager = linearLayoutManager
        RecyclerViewUtils.setup(findViewById(R.id.recyclerViewReg))
        findViewById<RecyclerView>(R.id.recyclerViewReg).adapter = regulerAdapter

        findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
        // The header shimmer shown while the location loads is also hidden here.
        findViewById<ShimmerFrameLayout>(R.id.shimmerHeaderr).visibility = View.GONE
    }

    /**
     * The PAKET tab calls this only when listOutlet from onCreate was non-empty, and
     * selectedOutlet is outlets[0], so the ids agree. The snapshot listener can rewrite
     * AppState.orders after that check; with no order left for the outlet the list is empty.
     */
    private fun setupPaketList() {
        // The true value makes onActivityResult refresh paketAdapter instead of the reguler one.
        AppState.isPaketMode =true
        val op_langganan = AppState.orders.filter { order -> order.id_outlet == AppState.selectedOutlet.id }
        // Because the filter uses selectedOutlet.id, outletList holds at most one id.
        val outletList  = op_langganan.map { it.id_outlet }.distinct()

        Log.e("selectoutlet",outletList.toString())



        packetItems.clear()  // Clear the existing list

        // Group the subscriptions of each outlet into its own item
        outletList.forEach { outletId ->
            val outletItem = PacketItem()
            val outletPackets = AppState.orders.filter { it.id_outlet == outletId }
            // ArrayList copies the filtered orders, so later rewrites of AppState.orders do not
            // change the adapter's list until this method runs again.
            outletItem.kuota = ArrayList(outletPackets)
            packetItems.add(outletItem)
        }



        // Only the first item's kuota is shown, or an empty list when no subscription matched. For
        // example, orders A1, A2, B1 with outlet A selected give one item with kuota [A1, A2] and
        // two rows.
        paketAdapter = PaketAdapter(packetItems.firstOrNull()?.kuota ?: ArrayList(), this, BasketUpdater(this))

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewPaket).layoutManager = linearLayoutManager
        RecyclerViewUtils.setup(findViewById(R.id.recyclerViewPaket))
        findViewById<RecyclerView>(R.id.recyclerViewPaket).adapter = paketAdapter

        findViewById<LinearLayout>(R.id.noData).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmerHeaderr).visibility = View.GONE
    }

    /**
     * The three request codes are checked one after another, each independently.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker is ignored. On OK the header shimmer shows while the new address
        // loads.
        if (requestCode == locationPickerRequestCode && resultCode == Activity.RESULT_OK) {
            Log.e("CekGPS", "Change Location")
            findViewById<ShimmerFrameLayout>(R.id.shimmerHeaderr).visibility = View.VISIBLE
            // Missing extras default to 0.0, which becomes the string "0.0".
            latitude = data!!.getDoubleExtra("latitude", 0.0).toString()
            longitude = data.getDoubleExtra("longitude", 0.0).toString()
            updateDistance()
        }
        // The result of the location settings dialog launched from onLocationSettingsFailed.
        if (requestCode == gpsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Log.e("CekGPS", "GPS is enabled")
                requestLocation()
            } else {
                Log.e("CekGPS", "GPS not enabled")
                // Handle the case where the user declined to enable GPS
                val dialogFragment = GpsDialogFragment()
                // The dialog cannot be dismissed by back or an outside tap.
                dialogFragment.isCancelable = false
                dialogFragment.show(supportFragmentManager, dialogFragment.tag)
            }

        }

        super.onActivityResult(requestCode, resultCode, data)
        // The confirmation screen may have changed AppState.basket. The adapter of the mode set up
        // last is redrawn, and the count and bar are updated to match.
        if (requestCode == 90 && resultCode == Activity.RESULT_OK) {
            if (AppState.isPaketMode) {
                paketAdapter.notifyDataSetChanged()
            } else {
                regulerAdapter.notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.txtitem).text = resources.getQuantityString(R.plurals.Layanan, AppState.basket.size, AppState.basket.size)
            if (AppState.basket.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.basket).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.basket).visibility = View.GONE
            }
        }
    }

    /**
     * Measures from the outlet's stored coordinates (latitude and langitude) to the current point.
     * The result is saved on the outlet as jarak_sekarang and checked against its jarak radius.
     */
    private fun updateDistance() {
        val lat1 = AppState.outlets[0].latitude.toString()
        val lon1 = AppState.outlets[0].langitude.toString()

        distance = DistanceCalculator.distance(lat1, lon1, latitude, longitude)

        // Stored on the outlet object inside AppState, so other readers of outlets[0] see the same
        // distance.
        AppState.outlets[0].jarak_sekarang = distance.toDouble()

        val radius = AppState.outlets[0].jarak.toDouble()

        // Either branch calls updateLocation with the same values; only the log text differs. For
        // example, a distance of 3.2 with jarak 5 logs "terjangkau".
        if (distance > radius) {
            Log.e("cekongkir", "terlalu jauh")
            updateLocation(latitude.toDouble(), longitude.toDouble())
        } else {
            Log.e("cekongkir", "terjangkau")
            updateLocation(latitude.toDouble(), longitude.toDouble())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateLocation(latitude: Double, longitude: Double) {
        Log.e("CekGPS", "Location Set to $latitude $longitude")
        val geocoder = Geocoder(applicationContext, indonesiaLocale)
        // Geocoder runs synchronously on the calling thread. A null or empty result, or an
        // unreachable geocoder, shows "Unlocated" and stores it as the picked address.
        val listAddresses = try { geocoder.getFromLocation(latitude, longitude, 1) } catch (e: IOException) { null }
        val address = if (listAddresses != null && listAddresses.isNotEmpty()) {
            listAddresses[0].getAddressLine(0).toString()
        } else {
            "Unlocated"
        }
        // The address line goes on screen and the same text is stored as AppState.selectedAddress.
        findViewById<TextView>(R.id.txtloc).text = address

        AppState.selectedLatitude = latitude.toString()
        AppState.selectedLongitude = longitude.toString()
        AppState.selectedAddress = address

        // The body is a JSON object with pemilik from the id_kustom resource and both coordinates
        // as strings, such as "lat":"-6.2". The response is handled asynchronously by
        // DetailOutletCallback.
        val pemilik = getString(R.string.id_kustom)
        val lat = latitude.toString()
        val lon = longitude.toString()

        val dataWrap = JSONObject()
        dataWrap.put("pemilik",pemilik)
        dataWrap.put("lat",lat)
        dataWrap.put("long",lon)
        val call = ApiService.call().getOutlet(dataWrap.toString())
        call.enqueue(DetailOutletCallback(this@SingleOutlet))

        // Clearing first keeps repeated location changes from stacking listeners that would each
        // rewrite the same lists.
        customerListeners.forEach { it.remove() }
        customerListeners.clear()
        val pelangganForLangganan: CollectionReference = FirebaseFirestore.getInstance().collection("pelanggan")
        // Each snapshot replaces AppState.orders, sorted by lowercased nama. This is the list
        // setupPaketList reads.
        customerListeners += pelangganForLangganan.document(AppState.userDocId).collection("langganan").addSnapshotListener { value, e ->
            if (e != null) {
                Log.e("getLangganan", "langganan -> " + e.message)
                return@addSnapshotListener
            }

            AppState.orders.clear() //Melibatkan Loop
            for (doc in value!!) {
                val p = doc.toObject(Order::class.java)
                p!!.id=doc.id
                AppState.orders.add(p)
            }//Melibatkan Loop
            AppState.orders.sortWith(Comparator { o1, o2 ->
                val nama1 = o1.nama.lowercase(Locale.getDefault())
                val nama2 = o2.nama.lowercase(Locale.getDefault())

                nama1.compareTo(nama2)
            })
            Log.e("getLangganan", ">>>>> langganan -> " + AppState.orders.size )
        }

        val firestore = FirebaseFirestore.getInstance()
        val transaksiQuery: Query = firestore.collection("transaksi")
        // Listens to every transaction whose id_pelanggan is the current user. Each snapshot
        // replaces AppState.transactions.
        customerListeners += transaksiQuery.whereEqualTo("id_pelanggan", AppState.userDocId).addSnapshotListener{ value, e ->
            if (e != null) {
                Log.e("getTransaksi", "transaksi -> " + e.message)
                return@addSnapshotListener
            }
            AppState.transactions.clear()
            for (doc in value!!) {
                val p = doc.toObject(PesananModel::class.java)
                p!!.id=doc.id
                AppState.transactions.add(p)
            }

            // The comparator swaps its operands, so transactions are sorted newest first by
            // waktu_pesan.
            AppState.transactions.sortWith(Comparator { o1, o2 -> o2.waktu_pesan.compareTo(o1.waktu_pesan) })
            Log.e("getTransaksi", ">>>>> transaksi -> " + AppState.transactions.size )

            // For example, transactions at outlets X, Y, X give ["X","Y"]. Gson turns this into a
            // JSON text, and putting that text into the JSONObject stores it as a string, giving
            // {"list":"[\"X\",\"Y\"]"} rather than a nested array.
            val listOutlet = AppState.transactions.map { it.id_outlet }.distinct()
            val jsonList = Gson().toJson(listOutlet)

            val data = JSONObject()
            data.put("list", jsonList)

            val call = ApiService.call().getDetailOutlet(data.toString())
            // A new outlet detail request is sent on every transaction snapshot.
            call.enqueue(OrderOutletsCallback())
        }

        val pelangganForEmoney: CollectionReference = FirebaseFirestore.getInstance().collection("pelanggan")
        // Each snapshot replaces AppState.saldoList, sorted by lowercased nama_outlet.
        customerListeners += pelangganForEmoney.document(AppState.userDocId).collection("emoney").addSnapshotListener { value, e ->
            if (e != null) {
                Log.e("getSaldo", "saldo -> " + e.message)
                return@addSnapshotListener
            }
            AppState.saldoList.clear()

            for (doc in value!!) {
                val e_money = doc.toObject(SaldoModel::class.java)
                e_money!!.id=doc.id

                AppState.saldoList.add(e_money)
            }
            AppState.saldoList.sortWith(Comparator { o1, o2 ->
                val nama1 = o1.nama_outlet.lowercase(Locale.getDefault())
                val nama2 = o2.nama_outlet.lowercase(Locale.getDefault())

                nama1.compareTo(nama2)
            })
        }

    }

    private fun openLocationPicker() {

        // The Leku picker hides satellite view, city, zip code and unnamed roads. Its result
        // carries latitude and longitude extras, which onActivityResult reads.
        val locationPickerIntent = LocationPickerActivity.Builder()
            .withSatelliteViewHidden()
            .withCityHidden()
            .withZipCodeHidden()
            .withUnnamedRoadHidden()
            .build(applicationContext)

        startActivityForResult(locationPickerIntent, locationPickerRequestCode)
    }

    override fun onBackPressed() {
        // For example, presses at 0 s and 1.5 s leave the screen, while presses at 0 s and 2.5 s
        // only show the toast twice.
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }
        backPressedOnce = true
        Toast.makeText(this, getString(R.string.tekan2x), Toast.LENGTH_SHORT).show()

        Handler().postDelayed({ backPressedOnce = false }, 2000)
    }

    override fun onStart() {
        // Runs after onCreate and again whenever the screen returns to view. The user fields are
        // reloaded each time, and userNote is reset to an empty string.
        super.onStart()
        val sessionManager = SessionManager(this)
        if (sessionManager.isLoggedIn()) {
            val userDetails: HashMap<String, Any> = sessionManager.userDetails
            AppState.userDocId = userDetails["user_docid"].toString()
            AppState.userName = userDetails["user_nama"].toString()
            AppState.userPhone = userDetails["user_hp"].toString()
            AppState.userEmail = userDetails["user_email"].toString()
            AppState.userAddress = userDetails["user_alamat"].toString()
            AppState.userGender = userDetails["user_gender"].toString()
            AppState.userImageUrl = userDetails["user_url_image"].toString()
            AppState.userLatitude = userDetails["user_latitude"].toString()
            // The longitude is read from the session key spelled user_langitude.
            AppState.userLongitude = userDetails["user_langitude"].toString()
            AppState.userUid = userDetails["user_uid"].toString()
            AppState.userNote = ""
        }

        Log.e("PELANGGAN", AppState.userDocId)

        // Only the GPS provider is checked. If it is off, the non-cancelable dialog is shown on
        // every start.
        val providerEnabled = (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (providerEnabled) {
            // A location is requested only until one has been fetched.
            if(!AppState.locationFetched){
                Log.e("CekGPS", "GPS already enabled")
                requestLocation()
            }
        } else {
            Log.e("CekGPS", "GPS not enabled")
            val dialogFragment = GpsDialogFragment()
            dialogFragment.isCancelable = false
            dialogFragment.show(supportFragmentManager, dialogFragment.tag)
        }


        Log.e("FCM", "from notification ${AppState.fromNotification}")

        if (AppState.fromNotification) {
            val db1 = DatabaseFactory.databaseBuilder(
                    this,
                    dbApp::class.java, "notification.db"
            ).allowMainThreadQueries().build()

            val notificationDao = db1.notificationDao
            // notifId is held as a string; toInt throws NumberFormatException if it is not
            // numeric.
            notificationDao.updateReadStatus(0, AppState.notifId.toInt())

            val db = DatabaseFactory.databaseBuilder(
                applicationContext,
                dbApp::class.java, "notification.db"
            ).allowMainThreadQueries().build()

            // unreadCount is the number of unread rows (status 1).
            AppState.inboxUnread = db.notificationDao.countUnread()
            Log.e("inbox unread", AppState.inboxUnread.toString())

            // Assuming 'notifBadge' is the TextView that represents the badge
            if (notifBadge != null) {
                if (AppState.inboxUnread <= 0) {
                    Log.e("inbox", "Gone")
                    notifBadge!!.visibility = View.GONE
                } else {
                    Log.e("inbox", "Visible")
                    notifBadge!!.visibility = View.VISIBLE
                    notifBadge!!.text = AppState.inboxUnread.toString()
                }
            }

            Log.e("notif", AppState.notifType)

            if (AppState.notifType != "") {
                Log.e("notif", AppState.notifType)

                // "Order" does nothing here. "News" and "Promo" both load the stored row and copy
                // its title, body and image into AppState before starting NotifDetail.
                when (AppState.notifType) {
                    "Order" -> {
                    }
                    "News" -> {
                        val notification = db1.notificationDao.findById(AppState.notifId.toInt())

                        AppState.notifTitle = notification.title
                        AppState.notifMessage = notification.body
                        AppState.notifUrl = notification.image

                        val intent = Intent(this, NotifDetail::class.java)
                        startActivity(intent)
                    }

                    "Promo" -> {
                        val notification = db1.notificationDao.findById(AppState.notifId.toInt())

                        AppState.notifTitle = notification.title
                        AppState.notifMessage = notification.body
                        AppState.notifUrl = notification.image

                        val intent = Intent(this, NotifDetail::class.java)
                        startActivity(intent)
                    }
                }
            }

            DatabaseFactory.close(db1)
            DatabaseFactory.close(db)
            AppState.fromNotification = false
        }
        // Rebuilds the menu, so the inbox badge counts what was read meanwhile.
        invalidateOptionsMenu()
    }

    override fun onDestroy() {
        // Every listener this screen attached is removed before the activity is destroyed.
        parfumListener?.remove()
        customerListeners.forEach { it.remove() }
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    private fun requestLocation() {
        // A new client is created on each call. The request asks for a single high-accuracy update
        // with no interval.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        val request = LocationRequest()
            .setInterval(0)
            .setFastestInterval(0)
            .setNumUpdates(1)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        // Without the fine location permission nothing is requested and the address stays
        // unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Tries the cached last location first. The listener is scoped to this activity, so it
            // is dropped if the activity stops before the task completes.
            fusedLocationClient.lastLocation.addOnCompleteListener(this) { task ->
                val lastLocation = task.result
                if (lastLocation == null) {
                    // A null last location triggers one live update. setNumUpdates(1) ends the
                    // updates after the first result.
                    fusedLocationClient.requestLocationUpdates(request, object : LocationCallback() {
                        override fun onLocationResult(result: LocationResult) {
                            super.onLocationResult(result)
                            // Each delivered location goes on to updateDistance only while
                            // locationFetched is false.
                            for (location in result.locations) {
                                if (!AppState.locationFetched) {
                                    Log.e("CekGPS", "Getting Location")
                                    Log.e("FetchData","Checking ---> ${AppState.locationFetched}")
                                    latitude = location.latitude.toString()
                                    longitude = location.longitude.toString()

                                    updateDistance()

                                }
                            }
                        }
                    }, Looper.myLooper())
                } else {
                    Log.e("CekGPS", "Getting Last Location")
                    Log.e("FetchData","Checking ---> ${AppState.locationFetched}")
                    latitude = lastLocation.latitude.toString()
                    longitude = lastLocation.longitude.toString()

                    updateDistance()
                }
            }
        }
    }

    // Handlers for a location settings check
    fun onLocationSettingsChecked(response: LocationSettingsResponse) {
        response.locationSettingsStates?.isLocationPresent
    }

    fun onLocationSettingsFailed(e: Exception) {
        // A resolvable failure opens the system dialog to turn location on. Its answer comes back
        // under gpsRequestCode, leading to requestLocation or the GPS dialog; any other failure is
        // ignored.
        if (e is ResolvableApiException) {
            try {
                e.startResolutionForResult(this, gpsRequestCode)
            } catch (e1: IntentSender.SendIntentException) {
                // Ignore the error
            }
        }
    }
}
