/*
 * Hosts the app's main screen: a bottom bar switches between four tab fragments, and a location
 * bar tracks where the customer is. Each tab is kept under a tag from "1" to "4" and shown by
 * hiding the others, and updateBottomBar then highlights the chosen tab. onStart copies the
 * session into AppState, checks that GPS is on and asks for one location fix. setLocation geocodes
 * the point, asks the API for outlets and registers three Firestore listeners, which fill AppState
 * lists and reload the order or package tab when it is the one on screen. onStart has to set
 * AppState.userDocId before setLocation runs, because the listener paths are built from it.
 */
package com.vellefen.custom.eatorelaundry

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.content.res.ColorStateList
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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.vellefen.custom.eatorelaundry.database.dbApp
import com.vellefen.custom.eatorelaundry.view.akun.MenuSupport
import com.vellefen.custom.eatorelaundry.view.login.LoginActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifDetail
import com.vellefen.custom.eatorelaundry.view.paket.PaketActivity
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.schibstedspain.leku.LocationPickerActivity

import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

import org.json.JSONObject

import unnamed.AccountFragment
import unnamed.ActivityHelper
import unnamed.BaseActivity
import unnamed.DatabaseFactory
import unnamed.ApiService
import unnamed.AppCleaner
import unnamed.AppState
import unnamed.GpsDialogFragment
import unnamed.HomeFragment
import unnamed.NoOpCallback
import unnamed.Order
import unnamed.MainOutletCallback
import unnamed.PesananModel
import unnamed.ReportFragment
import unnamed.SaldoModel
import unnamed.SessionManager

/**
 * Shared tab state lives in AppState, not here. This activity only registers and removes
 * listeners, switches fragments and opens other screens.
 */
class MainActivity : BaseActivity() {
    /**
     * Used both for tab switching and for the identity checks in setTransaksi and setLangganan.
     */
    private val fragmentManager = supportFragmentManager
    /**
     * Each fragment is created once per activity and reused; a recreated activity takes the one
     * restored under its tag. The identity checks against fragmentManager.findFragmentByTag("2")
     * and ("3") rely on these exact instances.
     */
    private val homeFragment: Fragment by lazy { fragmentManager.findFragmentByTag("1") ?: HomeFragment() }
    private val orderFragment: Fragment by lazy { fragmentManager.findFragmentByTag("2") ?: ReportFragment() }
    private val paketFragment: Fragment by lazy { fragmentManager.findFragmentByTag("3") ?: PaketActivity() }
    private val accountFragment: Fragment by lazy { fragmentManager.findFragmentByTag("4") ?: AccountFragment() }

    /**
     * Set by the first back press and cleared 2 seconds later, so only a second press inside that
     * window leaves.
     */
    private var backPressedOnce = false


    /**
     * Created in onCreate, so it is null before that. The logout action clears it; onStart reads
     * the session through its own SessionManager.
     */
    var sessionManager: SessionManager? = null

    /**
     * Marks results from the location picker in onActivityResult.
     */
    private val locationPickerRequestCode = 1

    /**
     * Passed to startResolutionForResult in onLocationSettingsFailed, so onActivityResult can tell
     * the GPS settings result apart from the picker result.
     */
    private val gpsRequestCode = 199

    /**
     * Bound in onCreateOptionsMenu from the inbox item's action view and bound again on each menu
     * rebuild. It stays null until the menu is first inflated.
     */
    var inboxBadge: TextView? = null
    // The customer's Firestore listeners, removed before setLocation adds them again and at destroy.
    private val listeners = mutableListOf<ListenerRegistration>()
    /**
     * Assigned on every requestCurrentLocation call before it is used there.
     */
    lateinit var mFusedLocationClient: FusedLocationProviderClient
    /**
     * Asks the geocoder for address lines in Indonesian.
     */
    private val indonesianLocale = Locale("in", "ID")

    /**
     * Single entry point for a chosen location, whether it is the last known fix, a fresh fix or a
     * point from the picker. It shows and stores the address, asks for outlets near the point,
     * then registers the customer's listeners again.
     */
    private fun setLocation(latitude: Double, longitude: Double) {
        Log.e("CekGPS", "Location Set to " + latitude.toString() + " " + longitude.toString())
        val geocoder = Geocoder(applicationContext, indonesianLocale)
        // Geocoder.getFromLocation blocks until it returns. An IOException becomes null and is
        // handled like an empty result below.
        val addresses = try { geocoder.getFromLocation(latitude, longitude, 1) } catch (e: IOException) { null }
        // Up to one result is requested. A null or empty list, such as when nothing is found near
        // the point or the geocoder is unreachable, shows "Unlocated" and stores it as the
        // selected address.
        val address = if (addresses != null && addresses.isNotEmpty()) addresses[0].getAddressLine(
            0
        ).toString() else "Unlocated"
        findViewById<TextView>(R.id.txtloc).setText(address)
        // Prefers subAdminArea and falls back to locality. With no address, or with both fields
        // null, the city is an empty string.
        AppState.city = addresses?.firstOrNull()?.let { it.subAdminArea ?: it.locality } ?: ""
        AppState.selectedLatitude = latitude.toString()
        AppState.selectedLongitude = longitude.toString()
        AppState.selectedAddress = address
        // Request body, for example {"pemilik":<id_kustom>,"lat":"-6.2","long":"106.8"}; the
        // coordinates are sent as strings. MainOutletCallback receives the response together with
        // this activity.
        val outletRequest = JSONObject()
        outletRequest.put("pemilik", getString(R.string.id_kustom))
        outletRequest.put("lat", latitude.toString())
        outletRequest.put("long", longitude.toString())
        ApiService.call().getOutlet(outletRequest.toString()).enqueue(
            MainOutletCallback(this@MainActivity)
        )


        // Removing the old registrations first stops a second location, such as one from the
        // picker, from stacking duplicate listeners that would each rebuild the same AppState
        // lists.
        listeners.forEach { it.remove() }
        listeners.clear()
        // Subscriptions under the customer document; each snapshot goes to setLangganan.
        listeners += FirebaseFirestore.getInstance()
            .collection("pelanggan").document(AppState.userDocId).collection("langganan")
            .addSnapshotListener { queryDocumentSnapshots, e ->
                setLangganan(
                    queryDocumentSnapshots,
                    e
                )
            }
        // Every transaction whose id_pelanggan is this customer; each snapshot goes to
        // setTransaksi.
        listeners += FirebaseFirestore.getInstance()
            .collection("transaksi")
            .whereEqualTo("id_pelanggan", AppState.userDocId)
            .addSnapshotListener { queryDocumentSnapshots, e ->
                setTransaksi(
                    queryDocumentSnapshots,
                    e
                )
            }
        // Balances under the customer document; each snapshot goes to setSaldo.
        listeners += FirebaseFirestore.getInstance()
            .collection("pelanggan").document(AppState.userDocId).collection("emoney")
            .addSnapshotListener { queryDocumentSnapshots, e ->
                setSaldo(
                    queryDocumentSnapshots,
                    e
                )
            }
    }

    /**
     * Hides the picker's satellite view, city, zip code and unnamed roads. The picked point
     * returns to onActivityResult as "latitude" and "longitude" extras.
     */
    private fun openLocationPicker(view: View) {
        val mapIntent = LocationPickerActivity.Builder()
            .withSatelliteViewHidden()
            .withCityHidden()
            .withZipCodeHidden()
            .withUnnamedRoadHidden()
            .build(applicationContext)
        startActivityForResult(mapIntent, locationPickerRequestCode)
    }

    /**
     * Opens notification.db, reads the unread count into AppState.inboxUnread and closes the
     * database, all on the calling thread. Only after that does it touch the badge, and only if
     * the menu has been inflated.
     */
    private fun updateInboxBadge() {
        val builder = DatabaseFactory.databaseBuilder(
            applicationContext,
            dbApp::class.java, "notification.db"
        )
        // Room queries are allowed on the main thread
        builder.allowMainThreadQueries = true
        val db = builder.build()
        // The count is the unread rows (status 1).
        AppState.inboxUnread = db.notificationDao.countUnread()
        DatabaseFactory.close(db)
        Log.e("inbox unread", AppState.inboxUnread.toString())
        if (inboxBadge != null) {

            // Zero or any negative count hides the badge; a count of 3 shows the badge with the
            // text "3".
            if (AppState.inboxUnread <= 0) {
                Log.e("inbox", "Gone")
                inboxBadge!!.visibility = View.GONE
            } else {
                Log.e("inbox", "Visible")
                inboxBadge!!.visibility = View.VISIBLE
                inboxBadge!!.text = AppState.inboxUnread.toString()
            }
        }
    }

    /**
     * Shows the fragment already tagged "1" if there is one; otherwise, on the first visit, adds
     * homeFragment under that tag. Either way the bar then highlights home.
     */
    private fun onHomeClicked(view: View) {
        if (!showFragmentByTag(fragmentManager, "1")) {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.add(R.id.content, homeFragment, "1")
            transaction.commit()
        }

        updateBottomBar(true, false, false, false, getString(R.string.beranda))


    }

    /**
     * Same show-or-add pattern for the account tab, tag "4".
     */
    private fun onAkunClicked(view: View) {
        if (!showFragmentByTag(fragmentManager, "4")) {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.add(R.id.content, accountFragment, "4")
            transaction.commit()
        }

        updateBottomBar(false, false, false, true, getString(R.string.akun))

    }

    /**
     * Same show-or-add pattern for the order tab, tag "2". Adding orderFragment here is what later
     * lets setTransaksi's identity check succeed.
     */
    private fun onOrderClicked(view: View) {
        if (!showFragmentByTag(fragmentManager, "2")) {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.add(R.id.content, orderFragment, "2")
            transaction.commit()
        }

        updateBottomBar(false, true, false, false, getString(R.string.pesananku))

    }

    /**
     * Same show-or-add pattern for the package tab, tag "3". setLangganan depends on paketFragment
     * being added here.
     */
    private fun onPaketClicked(view: View) {
        if (!showFragmentByTag(fragmentManager, "3")) {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.add(R.id.content, paketFragment, "3")
            transaction.commit()
        }

        updateBottomBar(false, false, true, false, getString(R.string.paket_saya))

    }

    /**
     * Bound as the click on the inbox action view. A custom action view gets its own listener here
     * instead of passing through onOptionsItemSelected.
     */
    private fun openNotifications(view: View) {
        startActivity(Intent(this@MainActivity, NotifActivity::class.java))
    }

    /**
     * Without the fine location permission it does nothing. With it, it uses the last known
     * location if there is one; otherwise it asks for a single high-accuracy update with no
     * interval delay.
     */
    private fun requestCurrentLocation(){
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        val locationRequest = LocationRequest()
            .setInterval(0)
            .setFastestInterval(0)
            .setNumUpdates(1)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Passing the activity ties the listener to its lifecycle, and the listener runs on
            // the main thread.
            mFusedLocationClient.lastLocation.addOnCompleteListener(this) { loc ->
                val location = loc.result
                if (location == null) {
                    mFusedLocationClient.requestLocationUpdates(
                        locationRequest,
                        object : LocationCallback() {
                            override fun onLocationResult(locationResult: LocationResult) {
                                super.onLocationResult(locationResult)
                                // Every location in the batch passes through setLocation while
                                // AppState.gpsChecked is false, and each call registers the
                                // Firestore listeners again.
                                for (location in locationResult.locations) {
                                    if (!AppState.gpsChecked) {
                                        Log.e("CekGPS", "Getting Location")
                                        Log.e("FetchData","Checking ---> "+AppState.gpsChecked)
                                        setLocation(location.latitude, location.longitude)
                                    }
                                }
                            }
                        },
                        Looper.myLooper()
                    )
                } else {
                    Log.e("CekGPS", "Getting Last Location")
                    Log.e("FetchData","Checking ---> "+AppState.gpsChecked)
                    setLocation(location.latitude, location.longitude)
                }
            }
        }
    }

    /**
     * A picked location is applied only with RESULT_OK. Missing coordinate extras default to 0.0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == locationPickerRequestCode && resultCode == RESULT_OK) {
            Log.e("CekGPS", "Change Location")
            setLocation(
                data!!.getDoubleExtra("latitude",0.0),
                data.getDoubleExtra("longitude",0.0)
                )
        }
        // This code arrives from the settings resolution started in onLocationSettingsFailed. A
        // refusal shows a dialog that cannot be dismissed.
        if (requestCode == gpsRequestCode) {
            if (resultCode == RESULT_OK) {
                Log.e("CekGPS", "GPS is enabled")
                requestCurrentLocation()
            }
            else{
                Log.e("CekGPS","GPS not enabled")
                val gpsDialog = GpsDialogFragment()
                gpsDialog.isCancelable = false
                gpsDialog.show(supportFragmentManager,gpsDialog.tag)
            }
        }

        // Called for every request code, so requests that the fragments started still reach them.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Hides every fragment and shows the one with the given tag; returns false when no such fragment exists
    fun showFragmentByTag(fragmentManager: FragmentManager, tag: String): Boolean {
        val transaction = fragmentManager.beginTransaction()
        if (fragmentManager.findFragmentByTag(tag) != null) {
            // Hides every fragment the manager holds, not only the four tabs, before showing the
            // requested one.
            for (i in 0 until fragmentManager.fragments.size) {
                val fragment: Fragment = fragmentManager.fragments[i]
                transaction.hide(fragment)
            }
            // Cannot be null here, because the same tag was found just above in this call.
            val shown = fragmentManager.findFragmentByTag(tag)!!
            transaction.show(shown)
            // The commit is asynchronous, so the fragment changes visibility after this method has
            // already returned true.
            transaction.commit()
            return true
        }
        return false
    }

    /**
     * Press-twice-to-exit. The first press shows a toast; a second press 1.5 s later leaves, but
     * one at 2.5 s only shows the toast again.
     */
    override fun onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed()
            return
        }

        backPressedOnce = true
        Toast.makeText(this, getString(R.string.tekan2x), Toast.LENGTH_SHORT).show()
        // The no-argument Handler posts to this thread's looper, which is the main one.
        Handler().postDelayed({ backPressedOnce = false }, 2000)


    }

    /**
     * The order of set-up matters: the layout first, then the toolbar and session, then the banner
     * and click handlers, and last the home tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        ActivityHelper.setup(this)

        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))


        sessionManager = SessionManager(this@MainActivity)

        // The banner shows only when an "info" entry exists and its value is exactly "true". In
        // every other case, including an empty config list, it is hidden.
        if (AppState.configList.isNotEmpty()) {

            val info = AppState.configList.filter { it.key == "info" }
            val infoText = AppState.configList.filter { it.key == "info_text" }
            if (info.isNotEmpty()) {
                if (info.get(0).value.equals("true")) {
                    // The banner text comes from the first "info_text" entry.
                    findViewById<TextView>(R.id.txtinfo).setText(infoText.get(0).value)
                    findViewById<LinearLayout>(R.id.viewBanner).visibility = View.VISIBLE
                } else
                    findViewById<LinearLayout>(R.id.viewBanner).visibility = View.GONE
            } else
                findViewById<LinearLayout>(R.id.viewBanner).visibility = View.GONE

        } else
            findViewById<LinearLayout>(R.id.viewBanner).visibility = View.GONE


        findViewById<LinearLayout>(R.id.contloc).setOnClickListener { view -> openLocationPicker(view) }
        findViewById<LinearLayout>(R.id.btnHome).setOnClickListener { view -> onHomeClicked(view) }
        findViewById<LinearLayout>(R.id.btnAkun).setOnClickListener { view -> onAkunClicked(view) }
        findViewById<LinearLayout>(R.id.btnPesanan).setOnClickListener { view -> onOrderClicked(view) }
        findViewById<LinearLayout>(R.id.btnLaporan).setOnClickListener { view -> onPaketClicked(view) }

        // In a new activity the menu has not been inflated yet, so this call only refreshes
        // AppState.inboxUnread.
        updateInboxBadge()

        // Resetting the flag lets the first fix after creation reach setLocation.
        AppState.gpsChecked = false
        Log.e("FetchData", "----> Start : "+AppState.gpsChecked)
        // The home fragment is added under tag "1"; one restored with a recreated activity is
        // shown instead, as a home click does. Later home clicks then find it through
        // showFragmentByTag instead of adding it again.
        if (!showFragmentByTag(fragmentManager, "1")) {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.add(R.id.content, homeFragment, "1")
            transaction.commit()
        }
        updateBottomBar(true, false, false, false, getString(R.string.beranda))
    }

    /**
     * Stops Firestore callbacks that would otherwise keep filling AppState and reach into this
     * activity's fragment manager after it is gone.
     */
    override fun onDestroy() {
        listeners.forEach { it.remove() }
        super.onDestroy()
    }

    /**
     * Runs again whenever onStart invalidates the menu. Clearing it first keeps the items from
     * doubling up, and the badge is bound again to the new action view and recounted.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        menuInflater.inflate(R.menu.menu_all, menu)


        val menuItem: MenuItem = menu.findItem(R.id.inbox)

        val mRootView: View = menuItem.actionView
        inboxBadge = mRootView.findViewById(R.id.notif_badge)
        updateInboxBadge()
        mRootView.setOnClickListener { view -> openNotifications(view) }

        super.onCreateOptionsMenu(menu)


        return true
    }

    /**
     * Returns true for every item, including ones it does not handle, so super is never consulted.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Logout asks first. Confirming unsubscribes the customer's topic and a fixed shared
            // topic, signs out of Firebase, clears the session and app data, deletes the cache
            // directory and opens the login screen.
            R.id.quit -> {
                AlertDialog.Builder(this).apply {
                    setTitle("")
                    setMessage("Logout ?")
                    setPositiveButton(
                        getString(R.string.Ya)
                    ) { dialog, which ->

                        FirebaseMessaging.getInstance().unsubscribeFromTopic(AppState.userDocId)
                        FirebaseMessaging.getInstance().unsubscribeFromTopic("bilasclient")
                        FirebaseAuth.getInstance().signOut()
                        sessionManager?.clear()
                        AppCleaner.clear(applicationContext)
                        applicationContext.cacheDir.deleteRecursively()
                        val i = Intent(this@MainActivity, LoginActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK replaces the whole task, so back
                        // cannot return to this signed-out screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)

                    }
                    setNegativeButton(getString(R.string.Tidak)) { dialog, which ->
                        dialog.dismiss()
                    }
                }.create().show()
            }

            R.id.setting -> {
                startActivity(Intent(this@MainActivity, MenuSupport::class.java))
            }
            R.id.inbox -> {
                startActivity(Intent(this@MainActivity, NotifActivity::class.java))
            }


            R.id.histori -> {
                startActivity(Intent(this@MainActivity, RiwayatActivity::class.java))
            }
        }
        return true
    }

    /**
     * Callers pass exactly one true flag. The home tab shows the location bar in place of the
     * title text; the other tabs turn off the action bar title and show txtjudul. The title is
     * written every time, even when it stays hidden.
     */
    fun updateBottomBar(
        home: Boolean,
        order: Boolean,
        report: Boolean,
        account: Boolean,
        title: String
    ) {



        if (home) {
            findViewById<LinearLayout>(R.id.contloc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtjudul).visibility = View.GONE
        } else {
            supportActionBar?.setDisplayShowTitleEnabled(false)
            findViewById<LinearLayout>(R.id.contloc).visibility = View.GONE
            findViewById<TextView>(R.id.txtjudul).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.txtjudul).setText(title)


        // Used only for the home label; the other labels choose their color inline.
        val color = if (home) R.color.colorPrimary else R.color.divider
        if (home) {
            findViewById<ImageView>(R.id.imgHome).setImageResource(R.drawable.ic_bar_home)
            findViewById<ImageView>(R.id.imgHome).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.colorPrimary
                    )
                )
        } else {

            findViewById<ImageView>(R.id.imgHome).setImageResource(R.drawable.ic_bar_home_disable)
            findViewById<ImageView>(R.id.imgHome).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.divider))
        }


        findViewById<TextView>(R.id.txtHome).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                color
            )
        )

        if (order) {
            findViewById<ImageView>(R.id.imgPesanan).setImageResource(R.drawable.ic_bar_pesanan)
            findViewById<ImageView>(R.id.imgPesanan).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.colorPrimary
                    )
                )
        } else {
            findViewById<ImageView>(R.id.imgPesanan).setImageResource(R.drawable.ic_bar_pesanan_disable)
            findViewById<ImageView>(R.id.imgPesanan).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this@MainActivity, R.color.divider))
        }

        findViewById<TextView>(R.id.txtPesanan).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                if (order) R.color.colorPrimary else R.color.divider
            )
        )

        // The report tab uses the same drawable in both states; only the tint changes.
        if (report) {
            findViewById<ImageView>(R.id.imgLaporan).setImageResource(R.drawable.ic_material_shopping)
            findViewById<ImageView>(R.id.imgLaporan).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
        } else {
            findViewById<ImageView>(R.id.imgLaporan).setImageResource(R.drawable.ic_material_shopping)
            findViewById<ImageView>(R.id.imgLaporan).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.divider
                    )
                )
        }
        findViewById<TextView>(R.id.txtLaporan).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                if (report) R.color.colorPrimary else R.color.divider
            )
        )

        if (account) {
            findViewById<ImageView>(R.id.imgAkun).setImageResource(R.drawable.ic_bar_akun)
            findViewById<ImageView>(R.id.imgAkun).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.colorPrimary
                    )
                )
        } else {
            // When inactive, the account icon changes only its tint and keeps the image last set.
            findViewById<ImageView>(R.id.imgAkun).imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this@MainActivity,
                        R.color.divider
                    )
                )
        }
        findViewById<TextView>(R.id.txtAkun).setTextColor(
            ContextCompat.getColor(
                this@MainActivity,
                if (account) R.color.colorPrimary else R.color.divider
            )
        )

    }

    /**
     * Runs on every return to the screen. It copies the session into AppState, checks GPS again
     * and handles any pending notification tap.
     */
    override fun onStart() {
        super.onStart()
        Log.e("onstar", "dooooo")
        val session = SessionManager(this@MainActivity)
        if (session.isLoggedIn()) {
            val user = session.userDetails
            AppState.userDocId = user.get("user_docid").toString()
            AppState.userName = user.get("user_nama").toString()
            AppState.userPhone = user.get("user_hp").toString()
            AppState.userEmail = user.get("user_email").toString()
            AppState.userAddress = user.get("user_alamat").toString()
            AppState.userGender = user.get("user_gender").toString()
            AppState.userImageUrl = user.get("user_url_image").toString()
            AppState.userLatitude = user.get("user_latitude").toString()
            // The session key is read as written, "user_langitude".
            AppState.userLongitude = user.get("user_langitude").toString()
            AppState.userUid = user.get("user_uid").toString()
            AppState.userNote = ""


        }
        Log.e("PELANGGAN", AppState.userDocId)
        // Because this check runs on each start, coming back from system settings with GPS on
        // triggers a fix. With GPS off, a dialog that cannot be dismissed is shown each time.
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!AppState.gpsChecked) {
                Log.e("CekGPS", "GPS already enabled")
                requestCurrentLocation()
            }
        } else {
            Log.e("CekGPS", "GPS not enabled")
            val gpsDialog = GpsDialogFragment()
            gpsDialog.isCancelable = false
            gpsDialog.show(supportFragmentManager, gpsDialog.tag)

        }


        Log.e("FCM", "from notification " + AppState.fromNotification.toString())
        // A notification tap writes status 0 to that notification's row and recounts the badge
        // before anything opens.
        if (AppState.fromNotification) {
            val builder = DatabaseFactory.databaseBuilder(
                this@MainActivity,
                dbApp::class.java, "notification.db"
            )
            // Room queries are allowed on the main thread
            builder.allowMainThreadQueries = true
            val db = builder.build()
            db.notificationDao.updateReadStatus(0, AppState.notifId.toInt())
            updateInboxBadge()

            Log.e("notif", AppState.notifType)
            if (AppState.notifType != "") {
                Log.e("notif", AppState.notifType)
                // "News" and "Promo" take the same path: title, body and image go into AppState
                // for NotifDetail. Any other type opens nothing.
                when (AppState.notifType) {
                    "News" -> {
                        val model = db.notificationDao.findById(AppState.notifId.toInt())
                        AppState.notifTitle = model.title
                        AppState.notifMessage = model.body
                        AppState.notifUrl = model.image

                        startActivity(Intent(this@MainActivity, NotifDetail::class.java))
                    }
                    "Promo" -> {
                        val model = db.notificationDao.findById(AppState.notifId.toInt())
                        AppState.notifTitle = model.title
                        AppState.notifMessage = model.body
                        AppState.notifUrl = model.image

                        startActivity(Intent(this@MainActivity, NotifDetail::class.java))
                    }
                }
            }
            // Resetting the flag keeps the next onStart from opening the same detail again.
            DatabaseFactory.close(db)
            AppState.fromNotification = false
        }
        // Rebuilds the menu, so the inbox badge counts what was read meanwhile.
        invalidateOptionsMenu()

    }

    /**
     * A listener error returns early and keeps the previous list. Otherwise the list is rebuilt
     * from the snapshot and sorted newest first, so waktu_pesan values 10 and 20 give the order
     * 20, 10.
     */
    private fun setTransaksi(
        queryDocumentSnapshots: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {
        if (e != null) {
            return
        }
        AppState.transactions.clear()
        for (documentSnapshot in queryDocumentSnapshots!!) {
            val order = documentSnapshot.toObject(
                PesananModel::class.java
            )
            order.id = documentSnapshot.id
            AppState.transactions.add(order)
        }
        AppState.transactions.sortWith<PesananModel>(Comparator { o1, o2 ->
            o2.waktu_pesan.compareTo(o1.waktu_pesan)
        })

        Log.e("getTransaksi", ">>>>> transaksi -> " + AppState.transactions.size)


        // Reading orderFragment forces the lazy value. If tab "2" was never opened, the lookup
        // returns null and the lazy value is a new, unattached instance, so nothing reloads; that
        // same instance is added on the first order click.
        if (fragmentManager.findFragmentByTag("2") == orderFragment) {
            val pesanan = fragmentManager.findFragmentByTag("2") as ReportFragment
            // No reload while the fragment has no view.
            pesanan.view?.let { pesanan.loadOrders(it) }
        }

        // Removes duplicate outlet ids and keeps the order they were first seen in, so [A, B, A,
        // C] becomes [A, B, C].
        val list = AppState.transactions.map { x -> x.id_outlet }
        val uniqueList = ArrayList<String>()
        val hs = HashSet<String>()
        for (s in list) {
            if (hs.add(s)) uniqueList.add(s)
        }

        val gson = Gson()
        val jsonList: String = gson.toJson(uniqueList)
        val jsonObject = JSONObject()
        // The Gson output is put in as a string, not as an array, so the body reads
        // {"list":"[\"A\",\"B\",\"C\"]"}.
        jsonObject.put("list", jsonList)

        // Enqueued with NoOpCallback; this method does not wait for the response.
        ApiService.call().getDetailOutlet(jsonObject.toString()).enqueue(NoOpCallback())
    }

    /**
     * A listener error is logged and the previous list is kept. Otherwise the list is rebuilt from
     * the snapshot with each document's id copied into the model.
     */
    private fun setSaldo(
        queryDocumentSnapshots: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {
        if (e != null) {
            Log.e("getSaldo", "saldo -> " + e.message)
            return
        }
        AppState.saldoList.clear()
        for (documentSnapshot in queryDocumentSnapshots!!) {
            val saldo = documentSnapshot.toObject(
                SaldoModel::class.java
            )
            saldo.id = documentSnapshot.id
            AppState.saldoList.add(saldo)
        }
        // Outlets are sorted by name, ignoring case, using the default-locale toLowerCase. "vellefen"
        // and "Vellefen" compare equal, and "Apel" comes before "vellefen".
        AppState.saldoList.sortWith<SaldoModel>(Comparator { o1, o2 ->
            o1.nama_outlet.lowercase(Locale.getDefault()).compareTo(
                o2.nama_outlet.lowercase(Locale.getDefault())
            )
        })
    }

    /**
     * A listener error is logged and the previous subscriptions are kept. Otherwise the list is
     * rebuilt and sorted by nama using lowercase() with no locale, unlike the default-locale sort
     * in setSaldo.
     */
    private fun setLangganan(
        queryDocumentSnapshots: QuerySnapshot?,
        e: FirebaseFirestoreException?
    ) {
        if (e != null) {
            Log.e("getLangganan", "langganan -> " + e.message)
            return
        }
        AppState.orders.clear()
        for (documentSnapshot in queryDocumentSnapshots!!) {
            val order = documentSnapshot.toObject(
                Order::class.java
            )
            order.id = documentSnapshot.id
            AppState.orders.add(order)
        }
        AppState.orders.sortWith<Order>(Comparator { o1, o2 ->
            o1.nama.lowercase().compareTo(
                o2.nama.lowercase()
            )
        })

        Log.e("getLangganan", ">>>>> langganan -> " + AppState.orders.size)


        // The same identity check as in setTransaksi, here for tag "3". An instance created only
        // through the lazy lookup does not match the null result, so it is not reloaded.
        if (fragmentManager.findFragmentByTag("3") == paketFragment) {
            val paket = fragmentManager.findFragmentByTag("3") as PaketActivity
            paket.view?.let { paket.loadData(it) }
        }
    }



    /**
     * These take the activity as a parameter instead of using an instance, which lets callers
     * reach them without holding the activity's members.
     */
    companion object {
        fun onLocationSettingsChecked(locationSettingsResponse: LocationSettingsResponse) {
            locationSettingsResponse.locationSettingsStates.isLocationPresent
        }

        /**
         * Only a ResolvableApiException opens the system prompt to turn location on, and its
         * answer comes back under gpsRequestCode. Any other exception is ignored.
         */
        fun onLocationSettingsFailed(activity: MainActivity, e: Exception) {
            if (e is ResolvableApiException) {
                try {
                    // Show the dialog by calling startResolutionForResult(), and check the
                    // result in onActivityResult().
                    e.startResolutionForResult(
                        activity,
                        activity.gpsRequestCode
                    )
                } catch (sie: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }
}
