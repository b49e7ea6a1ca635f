/*
 * Tests the multi-outlet home screen and OutletList under Robolectric, with the back-end clock
 * fixed and a signed-in customer saved before each test. The Places shadow answers
 * Geocoder.getFromLocation with two known places, and OfflineGeocoder can make those lookups fail.
 * Most tests start MainActivity, wait in homeList until the home tab's RecyclerView holds the
 * expected number of outlets, and then read rows, pick points, switch tabs or use the menu. The
 * OutletList tests seed AppState.outlets directly with sample() and read the adapter after each
 * filter, sort or search. AppState's outlets, filters and sort persist between tests, so they are
 * reset first.
 */
package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.schibstedspain.leku.LocationPickerActivity
import com.vellefen.custom.eatorelaundry.database.dbApp
import com.vellefen.custom.eatorelaundry.fcm.ServiceFcm
import com.vellefen.custom.eatorelaundry.view.akun.MenuSupport
import com.vellefen.custom.eatorelaundry.view.login.LoginActivity
import com.vellefen.custom.eatorelaundry.view.notification.NotifActivity
import com.vellefen.custom.eatorelaundry.view.outlet.OutletList
import com.vellefen.custom.eatorelaundry.view.paket.PaketActivity
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivity
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiActivity
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.util.Locale
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import unnamed.AccountFragment
import unnamed.AppState
import unnamed.ConfigItem
import unnamed.DatabaseFactory
import unnamed.GpsDialogFragment
import unnamed.Outlet
import unnamed.OutletAdapter
import unnamed.ReportFragment
import unnamed.SessionManager

/** The multi-outlet home (MainActivity) and OutletList's search, filters and sorting. */
@Config(shadows = [MultiOutletHomeTest.Places::class])
class MultiOutletHomeTest : AppTest() {

    /** Reverse geocoding for the two places the tests use (Robolectric's own Geocoder finds nothing). */
    @Implements(Geocoder::class)
    class Places {
        /**
         * Returns up to maxResults known places lying within 0.05 degrees of both coordinates. For
         * example, 0.5, 100.0 matches none and gives an empty list. The answer passes through
         * OfflineGeocoder.answer, whose offline flag a test sets to make the lookup fail.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            OfflineGeocoder.answer { known.filter { abs(it.latitude - latitude) < 0.05 && abs(it.longitude - longitude) < 0.05 }.take(maxResults) }

        companion object {
            val known = listOf(
                place(-6.2610, 106.8140, "Jl. Kemang Raya No. 10, Jakarta Selatan", "Kota Jakarta Selatan"),
                place(-6.9147, 107.6098, "Jl. Ir. H. Juanda No. 90, Bandung", "Kota Bandung"),
            )

            /**
             * Builds an address with one address line and a sub-admin area. The home shows the
             * line, and the sub-admin area becomes AppState.city, which OutletList puts into its
             * title as "Outlet " plus the city.
             */
            private fun place(lat: Double, lon: Double, line: String, area: String) = Address(Locale("in", "ID")).apply {
                latitude = lat
                longitude = lon
                setAddressLine(0, line)
                subAdminArea = area
            }
        }
    }

    @Before
    fun signedIn() {
        // Monday 10:00 in Jakarta: both Jakarta outlets are open.
        BackendServer.clock = Clock.fixed(Instant.parse("2026-03-02T03:00:00Z"), ZoneOffset.UTC)
        // The stored point of the saved customer equals the first known place, so the home opens
        // on that address and its two outlets without any pick.
        SessionManager(app).saveUser("Jl. Kemang Raya No. 10, Jakarta Selatan", true, "PLG001", "budi.santoso@example.com",
            "Laki-laki", "+6281234567890", "106.8140", "-6.2610", "Budi Santoso", "uid", "")
        // These AppState fields are shared by every test in the process. They are reset so
        // outlets, filters, grid mode or a city from an earlier test cannot change what a list
        // shows.
        AppState.outlets = mutableListOf()
        AppState.configList = listOf()
        AppState.city = ""
        AppState.gridMode = false
        AppState.sortFilter = ""
        AppState.ratingFilter = ""
        AppState.promoFilter = false
        AppState.kilatFilter = false
    }

    @Test
    fun homeListsTheOutletsNearTheDeviceAndTappingOneOpensItsServices() {
        // The banner appears only when the "info" config is "true", and info_text supplies its
        // text.
        AppState.configList = listOf(ConfigItem(key = "info", value = "true"), ConfigItem(key = "info_text", value = "Gratis antar jemput"))
        val home = start(MainActivity::class.java)
        val list = homeList(home, 2)

        assertEquals("Jl. Kemang Raya No. 10, Jakarta Selatan", home.findViewById<TextView>(R.id.txtloc).text.toString())
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.viewBanner).visibility)
        assertEquals("Gratis antar jemput", home.findViewById<TextView>(R.id.txtinfo).text.toString())
        // The second row yields only four texts, with no promo tag, rating or discount, while the
        // first row yields seven.
        assertEquals(listOf("Promo", "EATORE LAUNDRY KEMANG", "Jl. Kemang Raya No. 21, Jakarta Selatan", "4.5", "0.16 Km", "Rp5,000", "Up To 10.0 %"),
            texts(row(list, 0)))
        assertEquals(listOf("EATORE LAUNDRY MAMPANG", "Jl. Mampang Prapatan No. 45, Jakarta Selatan", "0.8 Km", "Gratis Ongkir"),
            texts(row(list, 1)))

        // Tapping a row stores that outlet as AppState.selectedOutlet and opens the service
        // screen.
        row(list, 1).performClick()
        val services = nextScreen() as TransaksiActivity
        assertEquals("OTL002", AppState.selectedOutlet.id)
        assertEquals("Pilih Layanan", services.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun outletRowsTellClosedOutOfReachAndUnavailableOutletsApart() {
        // 22:00 in Jakarta: Kemang (07:00-21:00) is closed, Mampang (24 hours) open.
        BackendServer.clock = Clock.fixed(Instant.parse("2026-03-02T15:00:00Z"), ZoneOffset.UTC)
        val list = homeList(start(MainActivity::class.java), 2)
        assertTrue("TUTUP" in texts(row(list, 0)))
        assertFalse("TUTUP" in texts(row(list, 1)))

        // Two copies of the 24-hour outlet are used, one at distance 3.5 and one marked
        // unavailable. The available copy shows the out-of-reach label, while the unavailable copy
        // shows TUTUP and not out-of-reach, even at the same distance.
        AppState.outlets = mutableListOf(
            AppState.outlets[1].copy(jarak_sekarang = 3.5),
            AppState.outlets[1].copy(jarak_sekarang = 3.5, available = false),
        )
        val outlets = start(OutletList::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("EATORE LAUNDRY MAMPANG", "Jl. Mampang Prapatan No. 45, Jakarta Selatan", "Di luar jangkauan"),
            texts(row(outlets, 0)))
        assertTrue("TUTUP" in texts(row(outlets, 1)))
        assertFalse("Di luar jangkauan" in texts(row(outlets, 1)))
    }

    @Test
    fun pickedPointIsReverseGeocodedStoredAndItsOutletsFetched() {
        val home = start(MainActivity::class.java)
        homeList(home, 2)

        // This point is far from every known place, so Places returns nothing, the label reads
        // Unlocated, and the back end finds no outlet there.
        pick(home, 0.5, 100.0)
        assertEquals("Unlocated", home.findViewById<TextView>(R.id.txtloc).text.toString())
        waitUntil("no outlet") { AppState.outlets.isEmpty() }
        idle()
        // The empty home tab shows its no-outlet message in the noData view.
        val empty = home.supportFragmentManager.findFragmentByTag("1")!!.requireView()
        assertEquals(listOf("Belum ada outlet di sekitar Anda"), texts(empty.findViewById<View>(R.id.noData)))

        pick(home, -6.9147, 107.6098)
        assertEquals("Jl. Ir. H. Juanda No. 90, Bandung", home.findViewById<TextView>(R.id.txtloc).text.toString())
        assertEquals(listOf("-6.9147", "107.6098", "Jl. Ir. H. Juanda No. 90, Bandung", "Kota Bandung"),
            listOf(AppState.selectedLatitude, AppState.selectedLongitude, AppState.selectedAddress, AppState.city))
        // Only one outlet lies near this point, so the list shrinks to a single row.
        val list = homeList(home, 1)
        assertTrue("EATORE LAUNDRY DAGO" in texts(row(list, 0)))
        assertEquals("Outlet Kota Bandung", start(OutletList::class.java).findViewById<Toolbar>(R.id.toolbar).title)

        // Geocoder without network: the point is still set, unnamed, and its outlets fetched.
        OfflineGeocoder.offline = true
        // The point returns to the stored Jakarta place while lookups fail: the label is
        // Unlocated, yet the two outlets still load.
        pick(home, -6.2610, 106.8140)
        assertEquals("Unlocated", home.findViewById<TextView>(R.id.txtloc).text.toString())
        homeList(home, 2)
    }

    @Test
    fun recreatedHomeHasOneHomeTabAndListensOnceForThePackages() {
        // The screen is built through a controller so that recreate() can be called on it.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        homeList(controller.get(), 2)
        pick(controller.get(), -6.2610, 106.8140)
        controller.recreate()
        // The test waits for gpsChecked because the recreated home fetches the point's outlets
        // again before the list can be read.
        waitUntil("the point's outlets") { AppState.gpsChecked }
        homeList(controller.get(), 2)
        // Exactly one fragment tagged "1" proves that recreation reuses the restored home tab
        // instead of adding a second one.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it.tag == "1" })

        // With the logs cleared, one change to a package document must give exactly one
        // getLangganan entry. That means only one package listener is attached after recreation.
        ShadowLog.clear()
        FirebaseFirestore.getInstance().collection("pelanggan").document("PLG001").collection("langganan").document("LGN001").update("nama", "Paket Baru")
        idle()
        assertEquals(1, ShadowLog.getLogsForTag("getLangganan").size)
    }

    @Test
    fun bottomBarShowsEachTabOnceReusedWithItsTitleAndColour() {
        val home = start(MainActivity::class.java)
        homeList(home, 2)
        val fm = home.supportFragmentManager
        val labels = mapOf(R.id.btnHome to R.id.txtHome, R.id.btnPesanan to R.id.txtPesanan, R.id.btnLaporan to R.id.txtLaporan, R.id.btnAkun to R.id.txtAkun)
        // Remembers the first fragment seen for each tag; every later visit must return that same
        // instance, so tabs are reused and not rebuilt.
        val first = mutableMapOf("1" to fm.findFragmentByTag("1")!!)
        // Pesanan is visited twice and Home last, which exercises both adding a tab for the first
        // time and showing an existing one again.
        for ((button, tag, title) in listOf(
            Triple(R.id.btnPesanan, "2", "Pesananku"), Triple(R.id.btnLaporan, "3", "Paket Saya"), Triple(R.id.btnAkun, "4", "Akun"),
            Triple(R.id.btnPesanan, "2", "Pesananku"), Triple(R.id.btnHome, "1", null),
        )) {
            home.findViewById<View>(button).performClick()
            idle()
            val tabs = fm.fragments.filter { it.tag in listOf("1", "2", "3", "4") }
            // A tab added for the first time goes on top of the others; one shown again hides them all.
            if (tag in first) assertEquals(listOf(tag), tabs.filter { !it.isHidden }.map { it.tag })
            assertEquals(tag, tabs.last { !it.isHidden }.tag)
            assertSame(first.getOrPut(tag) { fm.findFragmentByTag(tag)!! }, fm.findFragmentByTag(tag))
            // Only the tapped tab's label takes colorPrimary; the other three take divider.
            for ((other, label) in labels) {
                val colour = if (other == button) R.color.colorPrimary else R.color.divider
                assertEquals(ContextCompat.getColor(home, colour), home.findViewById<TextView>(label).currentTextColor)
            }
            val judul = home.findViewById<TextView>(R.id.txtjudul)
            // The home tab shows the location bar and hides the title. Every other tab does the
            // reverse and shows its own title.
            if (title == null) {
                assertEquals(View.VISIBLE, home.findViewById<View>(R.id.contloc).visibility)
                assertEquals(View.GONE, judul.visibility)
            } else {
                assertEquals(View.GONE, home.findViewById<View>(R.id.contloc).visibility)
                assertEquals(title, judul.text.toString())
            }
        }
        assertEquals(4, fm.fragments.count { it.tag in listOf("1", "2", "3", "4") })
        assertTrue(fm.findFragmentByTag("2") is ReportFragment)
        assertTrue(fm.findFragmentByTag("3") is PaketActivity)
        assertTrue(fm.findFragmentByTag("4") is AccountFragment)
    }

    @Test
    fun inboxBadgeCountsTheUnreadNotifications() {
        // Three notifications delivered through ServiceFcm are stored in notification.db, each
        // with a distinct idx of 0, 1 or 2.
        repeat(3) {
            FirebaseMessagingService.deliver(app, ServiceFcm::class.java, mapOf("title" to "Promo $it", "body" to "Diskon", "notransaksi" to "", "jenis" to "News", "image" to "", "idx" to "$it"))
        }
        val dao = DatabaseFactory.databaseBuilder(app, dbApp::class.java, "notification.db").allowMainThreadQueries().build().notificationDao
        // Setting the first notification's read status to 0 lowers the unread count from 3 to 2,
        // the number the badge must show.
        dao.updateReadStatus(0, dao.all.first().id)
        AppState.fromNotification = false // the app is opened from its icon, not from a notification

        val home = start(MainActivity::class.java)
        idle()
        val badge = home.inboxBadge!!
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())
        (badge.parent as View).performClick()
        assertEquals(NotifActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun menuOpensItsScreensAndLogoutAsksBeforeClearingTheSession() {
        // Subscribing to the customer id as a topic lets the test show that logout unsubscribes
        // from it.
        FirebaseMessaging.getInstance().subscribeToTopic("PLG001")
        val home = start(MainActivity::class.java)
        idle()
        for ((item, screen) in listOf(R.id.setting to MenuSupport::class.java, R.id.inbox to NotifActivity::class.java, R.id.histori to RiwayatActivity::class.java)) {
            shadowOf(home).clickMenuItem(item)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }

        // The first logout is answered with the negative button, which must leave the session in
        // place and start nothing.
        shadowOf(home).clickMenuItem(R.id.quit)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(SessionManager(app).isLoggedIn())
        assertNull(shadowOf(app).nextStartedActivity)

        shadowOf(home).clickMenuItem(R.id.quit)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(SessionManager(app).isLoggedIn())
        assertFalse("PLG001" in FirebaseMessaging.topics)
        val login = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The login intent carries FLAG_ACTIVITY_CLEAR_TASK, so the signed-in home is removed from
        // the task.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun gpsOffShowsTheGpsDialogUntilLocationIsTurnedOn() {
        // Each context has its own LocationManager here: GPS goes off for the app's and the screen's.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val home = controller.get()
        val managers = listOf(app, home).map { shadowOf(it.getSystemService(LocationManager::class.java)) }
        managers.forEach { it.setProviderEnabled(LocationManager.GPS_PROVIDER, false) }
        controller.start().postCreate(null).resume().visible()
        idle()
        val dialog = gpsDialog(home)!!
        // The GPS dialog cannot be cancelled, so it closes only through its button.
        assertFalse(dialog.isCancelable)

        dialog.requireDialog().findViewById<View>(R.id.btnOK).performClick()
        idle()
        assertNull(gpsDialog(home))
        // OK closes the dialog and starts a location-settings request with request code 199. A
        // cancelled result brings the dialog back and loads no outlets.
        assertEquals(199, shadowOf(home).lastIntentSenderRequest.requestCode)
        shadowOf(home).callOnActivityResult(199, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(gpsDialog(home) != null)
        assertTrue(AppState.outlets.isEmpty())

        managers.forEach { it.setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
        // With GPS enabled and an OK result for request 199, the home loads its two outlets.
        shadowOf(home).callOnActivityResult(199, Activity.RESULT_OK, null)
        homeList(home, 2)
    }

    @Test
    fun backLeavesOnlyOnASecondPressWithinTwoSeconds() {
        val home = start(MainActivity::class.java)
        home.onBackPressed()
        assertEquals("Tekan sekali lagi untuk keluar", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        // 2100 ms passes the two-second window, so the next press only shows the hint again, and
        // the one after it finishes the screen.
        idle(2100)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun outletListSearchesNameOrAddressAndSwitchesListAndGrid() {
        val home = start(MainActivity::class.java)
        homeList(home, 2)
        // See-all on the home tab opens OutletList, titled with the city of the stored point.
        home.supportFragmentManager.findFragmentByTag("1")!!.requireView().findViewById<View>(R.id.btnLihatSemua).performClick()
        val outlets = nextScreen() as OutletList
        assertEquals("Outlet Kota Jakarta Selatan", outlets.findViewById<Toolbar>(R.id.toolbar).title)
        // Search matches the name or the address without regard to case. "MAMPANG" matches a name
        // and "kemang raya" an address, while an empty query brings back every outlet and hides
        // noData.
        assertEquals(listOf("Eatore Laundry Mampang"), search(outlets, "MAMPANG"))
        assertEquals(listOf("Eatore Laundry Kemang"), search(outlets, "kemang raya"))
        assertEquals(listOf<String>(), search(outlets, "Bandung"))
        assertEquals(View.VISIBLE, outlets.findViewById<View>(R.id.noData).visibility)
        assertEquals(listOf("Eatore Laundry Kemang", "Eatore Laundry Mampang"), search(outlets, ""))
        assertEquals(View.GONE, outlets.findViewById<View>(R.id.noData).visibility)

        val recycler = outlets.findViewById<RecyclerView>(R.id.recyclerView)
        // changeLayout switches to a two-column grid and records it in AppState.gridMode, so a
        // newly started OutletList also opens as a grid. A second toggle goes back to a list and
        // clears the flag.
        shadowOf(outlets).clickMenuItem(R.id.changeLayout)
        assertEquals(2, (recycler.layoutManager as GridLayoutManager).spanCount)
        assertTrue(start(OutletList::class.java).findViewById<RecyclerView>(R.id.recyclerView).layoutManager is GridLayoutManager)
        shadowOf(outlets).clickMenuItem(R.id.changeLayout)
        assertFalse(recycler.layoutManager is GridLayoutManager)
        assertFalse(AppState.gridMode)
    }

    @Test
    fun drawerFiltersBySameDayRatingAndPromoSearchesWithinAndResetRestores() {
        AppState.outlets = sample()
        val list = start(OutletList::class.java)
        shadowOf(list).clickMenuItem(R.id.filter)
        // Drawer choices take effect only through btnOK, in apply. Kilat keeps the three same-day
        // outlets and drops Charlie.
        list.findViewById<CheckBox>(R.id.kilat).performClick()
        assertEquals(listOf("Alpha", "bravo", "Delta"), apply(list))
        // rating2 drops bravo (4.2) and keeps Alpha (4.6) and Delta (4.5).
        list.findViewById<RadioButton>(R.id.rating2).performClick()
        assertEquals(listOf("Alpha", "Delta"), apply(list))
        // Promo leaves only Alpha, the one promo outlet among those that remain.
        list.findViewById<CheckBox>(R.id.diskon).performClick()
        assertEquals(listOf("Alpha"), apply(list))
        list.findViewById<CheckBox>(R.id.diskon).performClick()
        list.findViewById<CheckBox>(R.id.kilat).performClick()
        // With kilat and promo cleared, rating1 still hides Charlie (3.9) but keeps bravo (4.2).
        list.findViewById<RadioButton>(R.id.rating1).performClick()
        assertEquals(listOf("Alpha", "bravo", "Delta"), apply(list))
        // The search then looks only within the filtered outlets.
        assertEquals(listOf<String>(), search(list, "mampang"))
        assertEquals(listOf("Alpha", "bravo", "Delta"), search(list, ""))

        // Reset clears the filter fields in AppState, unchecks the rating and shows all four
        // outlets without btnOK. The search then finds Charlie again.
        list.findViewById<View>(R.id.btnReset).performClick()
        assertEquals(listOf("Alpha", "bravo", "Charlie", "Delta"), shown(list))
        assertEquals(listOf("", false, false), listOf(AppState.ratingFilter, AppState.kilatFilter, AppState.promoFilter))
        assertFalse(list.findViewById<RadioButton>(R.id.rating1).isChecked)
        assertEquals(listOf("Charlie"), search(list, "mampang"))
    }

    @Test
    fun sortOrdersByRatingReviewsDeliveryFeeOrName_andResetReturnsToTheOpeningSort() {
        AppState.outlets = sample()
        // Sort "1" is set before opening, so its radio is checked on start, and reset returns to
        // it.
        AppState.sortFilter = "1"
        val list = start(OutletList::class.java)
        assertTrue(list.findViewById<RadioButton>(R.id.radio1).isChecked)
        assertEquals(listOf("Alpha", "bravo", "Charlie", "Delta"), apply(list))
        // Traced on sample(): radio2 orders by rating, highest first (4.6, 4.5, 4.2, 3.9), and
        // radio3 by review count, highest first (10, 5, 3, 1). radio5 orders by name without
        // regard to case, so lower-case bravo sits between Alpha and Charlie.
        for ((radio, order) in listOf(
            R.id.radio2 to listOf("Alpha", "Delta", "bravo", "Charlie"),
            R.id.radio3 to listOf("bravo", "Charlie", "Alpha", "Delta"),
            R.id.radio4 to listOf("bravo", "Delta", "Alpha", "Charlie"),
            R.id.radio5 to listOf("Alpha", "bravo", "Charlie", "Delta"),
        )) {
            list.findViewById<RadioButton>(radio).performClick()
            assertEquals(order, apply(list))
        }
        list.findViewById<View>(R.id.btnReset).performClick()
        assertEquals("1", AppState.sortFilter)
        assertTrue(list.findViewById<RadioButton>(R.id.radio1).isChecked)
        assertEquals(listOf("Alpha", "bravo", "Charlie", "Delta"), shown(list))

        // Opened with no sort: a sort checked and then reset leaves none, checked or applied.
        AppState.sortFilter = ""
        val unsorted = start(OutletList::class.java)
        unsorted.findViewById<RadioButton>(R.id.radio2).performClick()
        unsorted.findViewById<View>(R.id.btnReset).performClick()
        // When the screen opens with no sort, reset leaves no radio checked (-1), and the list
        // keeps its original order.
        assertEquals(-1, unsorted.findViewById<RadioGroup>(R.id.radiojk).checkedRadioButtonId)
        assertEquals(listOf("Alpha", "bravo", "Charlie", "Delta"), apply(unsorted))
    }

    /** Four outlets whose rules differ: same day, rating, reviews, promo, delivery fee, name case. */
    private fun sample(): MutableList<Outlet> {
        fun outlet(nama: String, alamat: String, rating: Double, reviews: Int, sameDay: Boolean, promo: Boolean, jenis: String, fee: String) =
            Outlet(id = nama, nama = nama, alamat = alamat, total_rating = rating, total_review = reviews, sehari_jadi = sameDay,
                isPromo = promo, ongkir_jenis = jenis, biaya_ongkir = fee, available = true, open = true, jarak = "5", jarak_sekarang = 1.0)
        return mutableListOf(
            outlet("Alpha", "Jl. Kemang Raya", 4.6, 3, true, true, "2", "10000"),
            outlet("bravo", "Jl. Cikini", 4.2, 10, true, false, "0", "0"),
            outlet("Charlie", "Jl. Mampang Prapatan", 3.9, 5, false, true, "1", "0"),
            outlet("Delta", "Jl. Tebet", 4.5, 1, true, false, "2", "5000"),
        )
    }

    /**
     * btnOK applies the drawer's current choices, and the list is read after idling.
     */
    private fun apply(list: OutletList): List<String> {
        list.findViewById<View>(R.id.btnOK).performClick()
        return shown(list)
    }

    private fun search(list: OutletList, text: String): List<String> {
        list.findViewById<EditText>(R.id.txtcari).setText(text)
        return shown(list)
    }

    /**
     * Takes only itemCount names, so the result matches what the adapter reports it displays.
     */
    private fun shown(list: OutletList): List<String> {
        idle()
        val adapter = list.findViewById<RecyclerView>(R.id.recyclerView).adapter as OutletAdapter
        return adapter.outlets.take(adapter.itemCount).map { it.nama }
    }

    /**
     * Drives the picker as a user would: tapping the location bar starts it for a result, the
     * coordinates are typed and confirmed, and the picker's result is passed back to the home by
     * hand.
     */
    private fun pick(home: MainActivity, latitude: Double, longitude: Double) {
        home.findViewById<View>(R.id.contloc).performClick()
        val request = shadowOf(home).nextStartedActivityForResult
        val picker = start(LocationPickerActivity::class.java, request.intent)
        picker.latitudeField.setText(latitude.toString())
        picker.longitudeField.setText(longitude.toString())
        picker.confirmButton.performClick()
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** The home tab's outlet list once it holds this many outlets. */
    private fun homeList(home: MainActivity, count: Int): RecyclerView {
        // The list is looked up afresh on every call because the tab's view can be replaced, as
        // happens after recreate.
        fun list() = home.supportFragmentManager.findFragmentByTag("1")?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("$count outlets at home") { list()?.adapter?.itemCount == count }
        idle()
        return list()!!
    }

    /**
     * Scrolls first so a holder is bound for that position, because
     * findViewHolderForAdapterPosition returns null for rows that are not laid out.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns null when no GpsDialogFragment is attached.
     */
    private fun gpsDialog(home: MainActivity) = home.supportFragmentManager.fragments.filterIsInstance<GpsDialogFragment>().firstOrNull()

    /**
     * Advances the main looper's clock by ms (100 by default) and runs the delayed tasks that fall
     * due, not just those already queued.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
