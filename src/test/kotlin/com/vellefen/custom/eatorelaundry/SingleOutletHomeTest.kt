/*
 * Robolectric tests of the single-outlet home screen: its service list and basket, the
 * REGULER/PAKET tabs, the store sheet, the fee, promo and rating dialogs, the menu and the inbox
 * badge. Each test first fills AppState with one outlet from the stub back end and the customer's
 * subscriptions from Firestore (prepare), and only then starts SingleOutlet. It waits for the
 * outlet's distance before touching any view. It then taps rows, tabs and menu items, and checks
 * texts, visibility and AppState.basket. Rows are found by title after scrolling each position
 * into view, because only bound holders can be inspected.
 */
package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.vellefen.custom.eatorelaundry.fcm.ServiceFcm
import com.vellefen.custom.eatorelaundry.view.akun.AkunActivitySingle
import com.vellefen.custom.eatorelaundry.view.akun.InformasiActivity
import com.vellefen.custom.eatorelaundry.view.akun.SettingActivity
import com.vellefen.custom.eatorelaundry.view.login.LoginActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifActivity
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivitySingle
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiKonfirmasi
import java.io.File
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import unnamed.ApiService
import unnamed.AppState
import unnamed.OngkirInfoDialog
import unnamed.Order
import unnamed.Outlet
import unnamed.PromoInfoDialog
import unnamed.RatingInfoDialog
import unnamed.SessionManager
import unnamed.StoreInfoSheet

/** The single-outlet home (SingleOutlet): services and basket, REGULER/PAKET, store sheet, info dialogs, menu, badge. */
@Config(shadows = [OfflineGeocoder::class])
class SingleOutletHomeTest : AppTest() {

    /**
     * AppState is read and written statically, so values left behind by one test would reach the
     * next; this restores a signed-in customer and empty outlets, orders, info and basket before
     * every test.
     */
    @Before
    fun signedIn() {
        // Monday 10:00 in Jakarta: every outlet is open.
        BackendServer.clock = Clock.fixed(Instant.parse("2026-03-02T03:00:00Z"), ZoneOffset.UTC)
        // The customer id PLG001 saved here is the Firestore document and FCM topic the tests use
        // later. The two coordinates go in longitude first, then latitude.
        SessionManager(app).saveUser("Jl. Kemang Raya No. 10, Jakarta Selatan", true, "PLG001", "budi.santoso@example.com",
            "Laki-laki", "+6281234567890", "106.8140", "-6.2610", "Budi Santoso", "uid", "")
        // The outlets and orders start empty so that each test gets them only through the splash
        // or through prepare.
        AppState.outlets = mutableListOf()
        AppState.orders = mutableListOf()
        AppState.infoList = listOf()
        AppState.basket.clear()
        AppState.fromNotification = false
    }

    @Test
    fun splashRoutesABandungFixHereAndTheChosenServicesOpenTheConfirmation() {
        // The device stands at the Bandung outlet's point, so the back end gives only OTL003 and
        // the splash opens SingleOutlet rather than the multi-outlet home.
        setDeviceLocation(-6.9147, 107.6098)
        start(SplashScreen::class.java)
        val home = nextScreen() as SingleOutlet
        // locationFetched turns true once the distance is known; the extra 600 ms let the list and
        // header bind.
        waitUntil("the outlet's distance") { AppState.locationFetched }
        idle(600)
        val services = home.findViewById<RecyclerView>(R.id.recyclerViewReg)
        assertEquals(listOf("Kiloan", "Cuci Kering", "Setrika", "Satuan", "Bed Cover", "Jas"), titles(services))
        assertEquals(listOf("Cuci Kering", "Rp7,000 / Kg", "Cuci, kering dan setrika per kilo · Selesai 2 hari", "Tambah"),
            texts(rowOf(services, "Cuci Kering")))
        // The distance is 0.0 Km because the device is on the outlet's point, which puts the fee
        // in the first band, 0–3 Km at Rp5,000.
        assertEquals(listOf("0.0 Km", "Rp5,000", "4.0 (1)", "Diskon 15% Setrika"),
            listOf(R.id.txtJarakk, R.id.txtOngkirr, R.id.txtRatingg, R.id.txtPromoo).map { home.findViewById<TextView>(it).text.toString() })
        // OTL003 has no packages, so the carousel shows and the tabs stay hidden. The basket bar
        // stays hidden while the basket is empty.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.carousel).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabLayanan).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.basket).visibility)

        // Each Tambah adds one service, and the bar counts services rather than quantities.
        tap(services, "Cuci Kering", R.id.btnTambah)
        assertEquals("1 layanan", basketBar(home))
        tap(services, "Bed Cover", R.id.btnTambah)
        assertEquals("2 layanan", basketBar(home))
        home.findViewById<View>(R.id.basket).performClick()
        // The basket starts TransaksiKonfirmasi for a result. The same request intent is used both
        // to start the cart and to hand its result back to home.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(TransaksiKonfirmasi::class.java.name, request.intent.component!!.className)

        // Bed Cover taken out in the cart: back home, the bar and the list follow the basket.
        val cart = start(TransaksiKonfirmasi::class.java, request.intent)
        idle()
        val cartList = cart.findViewById<RecyclerView>(R.id.recycler)
        (0 until cartList.childCount).map { cartList.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtnama).text.toString() == "Bed Cover" }.findViewById<View>(R.id.order_minus).performClick()
        cart.onBackPressed()
        // Robolectric does not deliver a result by itself, so the cart's result code and intent
        // are passed to home by hand.
        shadowOf(home).receiveResult(request.intent, shadowOf(cart).resultCode, shadowOf(cart).resultIntent)
        idle()
        assertEquals("1 layanan", basketBar(home))
        // The Bed Cover row shows Tambah again, so the list was rebound from the basket and not
        // only the bar.
        assertEquals(View.VISIBLE, rowOf(services, "Bed Cover").findViewById<View>(R.id.btnTambah).visibility)
    }

    @Test
    fun basketStepsQuantitiesAndCountsEachServiceOnce() {
        // OTL003 is used because it has no PAKET tab, so only regular services are listed.
        val home = singleOutlet("OTL003")
        val services = home.findViewById<RecyclerView>(R.id.recyclerViewReg)
        tap(services, "Cuci Kering", R.id.btnTambah)
        // Tambah gives quantity 1 and two Plus taps give 3. The total is 3 × Rp7,000 = 21000.
        repeat(2) { tap(services, "Cuci Kering", R.id.btnPlus) }
        assertEquals("3", rowOf(services, "Cuci Kering").findViewById<TextView>(R.id.txtQty).text.toString())
        // The basket is keyed by the service id (LYN001), not by the row title.
        assertEquals(3.0 to 21000, AppState.basket.getValue("LYN001").let { it.qty to it.total_detail })
        tap(services, "Jas", R.id.btnTambah)
        assertEquals("2 layanan", basketBar(home))

        // One Minus goes from 3 to 2, so the total becomes 2 × 7000 = 14000.
        tap(services, "Cuci Kering", R.id.btnMinus)
        assertEquals(2.0 to 14000, AppState.basket.getValue("LYN001").let { it.qty to it.total_detail })
        // Jas is at quantity 1, so Minus drops it. Its row returns to Tambah and the bar counts
        // one service.
        tap(services, "Jas", R.id.btnMinus)
        assertEquals(View.VISIBLE, rowOf(services, "Jas").findViewById<View>(R.id.btnTambah).visibility)
        assertEquals("1 layanan", basketBar(home))
        // Two more Minus taps take Cuci Kering from 2 to 0, which empties the basket and hides the
        // bar.
        repeat(2) { tap(services, "Cuci Kering", R.id.btnMinus) }
        assertTrue(AppState.basket.isEmpty())
        assertEquals(View.GONE, home.findViewById<View>(R.id.basket).visibility)
    }

    @Test
    fun paketTabListsTheCustomersPackagesHereAndEachSwitchEmptiesTheBasket() {
        // OTL001 is the Jakarta outlet where the customer holds a package, so the tabs are shown.
        val home = singleOutlet("OTL001")
        val tabs = home.findViewById<TabLayout>(R.id.tabLayanan)
        assertEquals(View.VISIBLE, tabs.visibility)
        tap(home.findViewById(R.id.recyclerViewReg), "Cuci Kering", R.id.btnTambah)
        assertEquals(1, AppState.basket.size)

        // Switching to PAKET empties a basket filled from REGULER and hides the regular list.
        tabs.getTabAt(1)!!.select()
        idle()
        assertTrue(AppState.basket.isEmpty())
        assertEquals(View.GONE, home.findViewById<View>(R.id.basket).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.recyclerViewReg).visibility)
        val packages = home.findViewById<RecyclerView>(R.id.recyclerViewPaket)
        assertEquals(listOf("Paket Cuci Kering 20 Kg"), titles(packages))
        val row = texts(rowOf(packages, "Paket Cuci Kering 20 Kg"))
        assertEquals("Cuci Kering", row[1])
        // The expiry date after the prefix depends on the data, so only the remaining quota is
        // checked.
        assertTrue(row[2], row[2].startsWith("Sisa kuota 12.5 Kg · Berlaku s/d "))
        tap(packages, "Paket Cuci Kering 20 Kg", R.id.btnTambah)
        // A package row puts its service (LYN001) in the basket with the package id PKT001 and
        // turns on paying from the deposit.
        assertEquals("PKT001", AppState.basket.getValue("LYN001").id_paket)
        assertTrue(AppState.useDeposit)
        assertEquals("1 layanan", basketBar(home))

        // Going back to REGULER empties the basket again, package line included.
        tabs.getTabAt(0)!!.select()
        idle()
        assertTrue(AppState.basket.isEmpty())
        assertEquals(View.GONE, home.findViewById<View>(R.id.basket).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.recyclerViewReg).visibility)

        // No package at the Bandung outlet: only the services, and PAKET would say there are none.
        val bandung = singleOutlet("OTL003")
        assertEquals(View.GONE, bandung.findViewById<View>(R.id.tabLayanan).visibility)
        assertEquals(View.VISIBLE, bandung.findViewById<View>(R.id.layananLondri).visibility)
        // The hidden tab can still be selected in code; with no package at this outlet, PAKET
        // shows the empty message.
        bandung.findViewById<TabLayout>(R.id.tabLayanan).getTabAt(1)!!.select()
        assertEquals(listOf("Anda tidak memiliki layanan paket"), texts(bandung.findViewById<View>(R.id.noData)))
    }

    @Test
    fun aPointPickedAgainListensOnceAndPackagesGoneMeanwhileLeaveAnEmptyPaketTab() {
        val home = singleOutlet("OTL001")
        // contloc opens the point picker for a result. Returning a point here starts the
        // subscription listener again.
        home.findViewById<View>(R.id.contloc).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("latitude", -6.2610).putExtra("longitude", 106.8140))
        idle()
        val langganan = FirebaseFirestore.getInstance().collection("pelanggan").document("PLG001").collection("langganan")
        // The log is cleared so that only the entries caused by the update below are counted.
        ShadowLog.clear()
        langganan.document("LGN001").update("nama", "Paket Baru")
        idle()
        // Exactly one getLangganan entry per change means the second pick replaced the listener
        // instead of adding one.
        assertEquals(1, ShadowLog.getLogsForTag("getLangganan").size)

        // Both subscriptions are deleted while home is open, so PAKET must follow the live data
        // down to zero rows.
        listOf("LGN001", "LGN002").forEach { langganan.document(it).delete() }
        idle()
        home.findViewById<TabLayout>(R.id.tabLayanan).getTabAt(1)!!.select()
        idle()
        assertEquals(0, home.findViewById<RecyclerView>(R.id.recyclerViewPaket).adapter!!.itemCount)
    }

    @Test
    fun geocoderWithoutNetworkLeavesThePointUnnamed() {
        // With the geocoder offline, the address shows "Unlocated" while the selected latitude
        // still holds the device's point.
        OfflineGeocoder.offline = true
        val home = singleOutlet("OTL003")
        assertEquals("Unlocated", home.findViewById<TextView>(R.id.txtloc).text.toString())
        assertEquals("-6.9147", AppState.selectedLatitude)
    }

    @Test
    fun storeSheetShowsTheHoursWithTodayMarkedTheMapAndCallsOrNavigates() {
        // The change lambda drops "minggu" from the schedule before the screen starts, so Sunday,
        // the last row, shows TUTUP.
        val home = singleOutlet("OTL003") { it.jadwal = it.jadwal - "minggu" }
        home.findViewById<View>(R.id.txtMoreJarakk).performClick()
        idle()
        // single() fails when the sheet is missing or was opened twice.
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<StoreInfoSheet>().single()
        val view = sheet.requireView()
        assertEquals("EATORE LAUNDRY DAGO", view.findViewById<TextView>(R.id.txtnamakustom).text.toString())
        assertEquals("Jl. Ir. H. Juanda No. 88, Bandung", view.findViewById<TextView>(R.id.txtalamatkustom).text.toString())
        val days = listOf(R.id.senin, R.id.selasa, R.id.rabu, R.id.kamis, R.id.jumat, R.id.sabtu, R.id.minggu).map { view.findViewById<View>(it) }
        assertEquals(List(6) { "08:00 - 20:00" } + "TUTUP", days.map { it.findViewById<TextView>(R.id.jam).text.toString() })
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday); minus 1 gives the index into days,
        // so Monday is 0 (senin) and Sunday is 6 (minggu). This uses the device date, not
        // BackendServer.clock.
        val today = LocalDate.now().dayOfWeek.value - 1
        assertEquals(days.indices.map { ContextCompat.getColor(app, if (it == today) R.color.colorPrimaryDark else R.color.text_secondary_black) },
            days.map { it.findViewById<TextView>(R.id.hari).currentTextColor })
        // The sheet's map holds exactly one marker, at the outlet's coordinates, with the camera
        // at zoom 17.
        assertEquals(listOf(LatLng(-6.9147, 107.6098)), sheet.map.markers.map { it.position })
        assertEquals(17f, sheet.map.cameraPosition.zoom)

        view.findViewById<View>(R.id.btnTelp).performClick()
        val dial = shadowOf(app).nextStartedActivity
        // The call button opens the dialer with the outlet's number (ACTION_DIAL); it does not
        // place the call.
        assertEquals(Intent.ACTION_DIAL to "tel:+62225550303", dial.action to dial.dataString)
        view.findViewById<View>(R.id.btnLokasi).performClick()
        // Nothing resolves the navigation intent yet, so the tap starts no activity.
        assertNull("no maps app, no navigation", shadowOf(app).nextStartedActivity)
        val navigation = Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=-6.9147,107.6098")).setPackage("com.google.android.apps.maps")
        // Once an activity is registered for exactly this intent, the same tap starts navigation
        // to the outlet's coordinates.
        shadowOf(app.packageManager).addResolveInfoForIntent(navigation, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.apps.maps"; name = "Navigation" }
        })
        view.findViewById<View>(R.id.btnLokasi).performClick()
        assertEquals(navigation.dataString, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun deliveryFeePromoAndRatingDialogsDescribeTheOutlet() {
        val home = singleOutlet("OTL003")
        // The fee dialog lists the 7 Km reach, the customer's distance and three bands at Rp5,000,
        // Rp10,000 and Rp15,000.
        assertEquals(listOf("Ongkos Kirim", "Jangkauan maksimal", "7 Km (jarak Anda 0.0 Km)", "0 – 3 Km", "Rp5,000", "3 – 5 Km", "Rp10,000",
            "5 – 7 Km", "Rp15,000", "OK"), dialog<OngkirInfoDialog>(home, R.id.txtMoreOngkirr))
        assertEquals(listOf("Promo", "Diskon 15% Setrika", "Diskon 15%\nKode: DAGO15\nMasukkan kode DAGO15 saat konfirmasi.", "OK"),
            dialog<PromoInfoDialog>(home, R.id.txtMorePromoo))
        assertEquals(listOf("Rating 4.0 (1 ulasan)", "Rina Kusuma  ★★★★☆", "Ramah dan rapi.", "OK"), dialog<RatingInfoDialog>(home, R.id.txtMoreRatingg))
        // The promo dialog reads the selected outlet when it opens, so emptying its promo list
        // switches it to "Belum ada promo".
        AppState.selectedOutlet.promo = mutableListOf()
        assertEquals(listOf("Promo", "Belum ada promo", "OK"), dialog<PromoInfoDialog>(home, R.id.txtMorePromoo))
    }

    @Test
    fun menuOpensItsScreensClearsTheCacheBackToTheStartAndLogsOut() {
        // The customer's topic is subscribed first so that logging out can be seen to drop it.
        FirebaseMessaging.getInstance().subscribeToTopic("PLG001")
        val home = singleOutlet("OTL003")
        // Each menu item starts its own screen directly.
        for ((item, screen) in listOf(R.id.akun to AkunActivitySingle::class.java, R.id.informasi to InformasiActivity::class.java,
            R.id.setting to SettingActivity::class.java, R.id.inbox to NotifActivity::class.java, R.id.histori to RiwayatActivitySingle::class.java)) {
            shadowOf(home).clickMenuItem(item)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }

        // A file in cacheDir shows that clearing the cache deletes what is there.
        val cached = File(app.cacheDir, "image.bin").apply { writeText("x") }
        confirm(home, R.id.clearcache)
        assertFalse(cached.exists())
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast())
        // Clearing the cache restarts at SplashScreen with CLEAR_TASK and finishes home, but keeps
        // the session.
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreen::class.java.name, splash.component!!.className)
        assertTrue(splash.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(home.isFinishing)
        assertTrue(SessionManager(app).isLoggedIn())

        // Quit ends the session, drops the customer's topic and opens LoginActivity on a cleared
        // task.
        confirm(home, R.id.quit)
        assertFalse(SessionManager(app).isLoggedIn())
        assertFalse("PLG001" in FirebaseMessaging.topics)
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun inboxBadgeShowsTheUnreadCountAndIsCountedAgainOnReturn() {
        // The first message is delivered before the screen exists, so the badge starts at 1.
        notify("Promo 1")
        prepare("OTL003")
        // A controller is used instead of start so the test can stop and restart the same
        // activity.
        val controller = Robolectric.buildActivity(SingleOutlet::class.java).setup()
        idle(600)
        assertEquals("1", badge(controller.get()))

        controller.pause().stop()
        notify("Promo 2")
        // The second message arrives while the activity is stopped; the count goes up to 2 only
        // after it is resumed.
        controller.restart().start().resume()
        idle()
        assertEquals("2", badge(controller.get()))
    }

    /** A push message received while the app is not opened from it. */
    private fun notify(title: String) {
        // The message carries a data map with an empty transaction number and jenis "News", and
        // uses the title as idx.
        FirebaseMessagingService.deliver(app, ServiceFcm::class.java,
            mapOf("title" to title, "body" to "Diskon", "notransaksi" to "", "jenis" to "News", "image" to "", "idx" to title))
        AppState.fromNotification = false
    }

    /** The visible unread count on the inbox item, or null when the badge is hidden. */
    private fun badge(home: SingleOutlet): String? {
        // The badge lives in the action view of the inbox menu item.
        val badge = shadowOf(home).optionsMenu.findItem(R.id.inbox).actionView!!.findViewById<TextView>(R.id.notif_badge)
        return badge.text.toString().takeIf { badge.visibility == View.VISIBLE }
    }

    /** SingleOutlet started with this outlet (as the back end gives it for a point beside it) and the customer's packages. */
    private fun singleOutlet(id: String, change: (Outlet) -> Unit = {}): SingleOutlet {
        // The state is filled before the activity starts, so the screen finds its outlet and
        // orders on creation.
        prepare(id, change)
        val home = start(SingleOutlet::class.java)
        waitUntil("the outlet's distance") { AppState.locationFetched }
        idle(600)
        return home
    }

    private fun prepare(id: String, change: (Outlet) -> Unit = {}) {
        // OTL003 is the Bandung outlet; every other id uses the Jakarta point.
        val (latitude, longitude) = if (id == "OTL003") -6.9147 to 107.6098 else -6.2610 to 106.8140
        setDeviceLocation(latitude, longitude)
        // The request sends owner OWN001 and the device point. Keeping only the requested id
        // leaves one outlet, so outlets[0] is that outlet and an unknown id fails here.
        AppState.outlets = ApiService.call().getOutlet("""{"pemilik":"OWN001","lat":"$latitude","long":"$longitude"}""")
            .execute().body()!!.result.filter { it.id == id }.toMutableList()
        change(AppState.outlets[0])
        // Each subscription document becomes an Order whose id is set from the document id.
        AppState.orders = FirebaseFirestore.getInstance().collection("pelanggan").document("PLG001").collection("langganan").get().result
            .map { d -> d.toObject(Order::class.java).also { it.id = d.id } }.toMutableList()
    }

    /**
     * The dialog is read whole and then closed with OK, so the next call finds a single instance
     * of its type again.
     */
    private inline fun <reified T : DialogFragment> dialog(home: SingleOutlet, opener: Int): List<String> {
        home.findViewById<View>(opener).performClick()
        idle()
        val dialog = home.supportFragmentManager.fragments.filterIsInstance<T>().single()
        val shown = texts(dialog.requireDialog().window!!.decorView)
        dialog.requireDialog().findViewById<View>(R.id.btnOK).performClick()
        idle()
        return shown
    }

    /**
     * The menu item opens an AlertDialog, and its positive button carries out the action.
     */
    private fun confirm(home: SingleOutlet, item: Int) {
        shadowOf(home).clickMenuItem(item)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * The result is null while the bar is hidden, so a hidden bar never passes for a visible
     * count.
     */
    private fun basketBar(home: SingleOutlet): String? =
        home.findViewById<TextView>(R.id.txtitem).text.toString().takeIf { home.findViewById<View>(R.id.basket).visibility == View.VISIBLE }

    private fun tap(list: RecyclerView, title: String, button: Int) {
        rowOf(list, title).findViewById<View>(button).performClick()
        idle()
    }

    /** The title of each row: a category header or a service / package. */
    private fun titles(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map { title(row(list, it)) }

    /**
     * first() throws when no row has this title.
     */
    private fun rowOf(list: RecyclerView, title: String): View =
        (0 until list.adapter!!.itemCount).map { row(list, it) }.first { title(it) == title }

    /**
     * Header rows carry their title in judul, and service and package rows in txtlayanan.
     */
    private fun title(row: View) = (row.findViewById<TextView>(R.id.txtlayanan) ?: row.findViewById(R.id.judul)).text.toString()

    /**
     * RecyclerView binds only positions on screen, so each position is scrolled to and the looper
     * idled before its holder is read.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * idle moves the paused main looper forward by ms (100 by default) and runs every task due by
     * then.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
