/*
 * Drives the customer-facing screens end to end under Robolectric, against the stub back end and
 * Firestore seed that AppTest sets up. Each case asserts what a screen shows, which activity it
 * starts and what it writes back. Most cases first call home(), which stores the seed customer in
 * the session and starts from the splash screen until the shared AppState lists are loaded;
 * screens started afterwards read those lists. State moves through Firestore documents,
 * SessionManager, AppState and the shadow application's queue of started activities. Each lookup
 * consumes an entry of that queue, so assertions on started screens follow the order of the
 * clicks. The main looper never runs by itself: idle(), waitUntil and nextScreen advance it so
 * that posted work and network answers land.
 */
package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import cn.pedant.SweetAlert.SweetAlertDialog
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.vellefen.custom.eatorelaundry.view.akun.AkunActivitySingle
import com.vellefen.custom.eatorelaundry.view.akun.AkunEdit
import com.vellefen.custom.eatorelaundry.view.akun.InformasiActivity
import com.vellefen.custom.eatorelaundry.view.akun.MenuSupport
import com.vellefen.custom.eatorelaundry.view.akun.SettingActivity
import com.vellefen.custom.eatorelaundry.view.intro.IntroScreen
import com.vellefen.custom.eatorelaundry.view.paket.PacketActivitySingle
import com.vellefen.custom.eatorelaundry.view.paket.PacketMultiOutlet
import com.vellefen.custom.eatorelaundry.view.paket.PaketActivity
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivity
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivitySingle
import com.vellefen.custom.eatorelaundry.view.saldo.SaldoActivity
import com.vellefen.custom.eatorelaundry.view.support.Bantuan
import com.vellefen.custom.eatorelaundry.view.support.OutletNonAktif
import com.vellefen.custom.eatorelaundry.view.transaksi.ClientPreview
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountFragment
import unnamed.AppState
import unnamed.RatingDialogFragment
import unnamed.ReportFragment
import unnamed.HistoryFragment
import unnamed.SessionManager
import unnamed.ViewIds

/** Robolectric's geocoder keeps its addresses per instance: this one answers every point with one street. */
@Implements(Geocoder::class)
class MampangGeocoder {
    /**
     * Goes through OfflineGeocoder.answer, so setting its offline flag still makes this shadow
     * throw. The returned address carries back the requested latitude and longitude and ignores
     * maxResults.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        OfflineGeocoder.answer { listOf(Address(Locale("in", "ID")).apply { setAddressLine(0, "Jl. Mampang Prapatan No. 45"); this.latitude = latitude; this.longitude = longitude }) }
}

/** Account, profile edit, settings, help, history, packages, balances and the remaining screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked photo's file as the device does
class AccountTest : AppTest() {
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * A getter, so every read fetches the seed document again; later assertions therefore see what
     * the screens have written since.
     */
    private val customer get() = db.collection("pelanggan").document("PLG001").get().result

    /** Signs the seed customer in and starts the app: SplashScreen routes to MainActivity, whose listeners load the customer's data. */
    private fun home(): MainActivity {
        val p = customer
        // Each session field is read from the seed document, and the !! fails the case if the
        // document lacks one.
        fun f(key: String) = p.getString(key)!!
        SessionManager(app).saveUser(f("alamat"), true, "PLG001", f("email"), f("gender"), f("hp"), f("langitude"), f("latitude"), f("nama"), f("uid"), f("url_image"))
        // Cleared before each start from the splash screen, so this start does not inherit a value
        // set by an earlier one in the same case.
        AppState.locationReceived = false
        start(SplashScreen::class.java)
        val home = nextScreen() as MainActivity
        // The three lists load independently, so home() returns only once all three have their
        // seed sizes: 3 transactions, 2 packages and 2 balances.
        waitUntil("orders, packages and balances") { AppState.transactions.size == 3 && AppState.orders.size == 2 && AppState.saldoList.size == 2 }
        return home
    }

    /**
     * Advances the main looper's clock by half a second, running every task posted or delayed
     * within that span.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun opened(view: View): String {
        view.performClick()
        // nextStartedActivity pops the queue, so each call reports the screen that this click
        // started; the !! fails when the click started nothing.
        return shadowOf(app).nextStartedActivity.component!!.className
    }

    /**
     * Parsed in the JVM's default time zone with a fixed US locale, so the dates shown by the app
     * come back as written here.
     */
    private fun date(text: String) = Timestamp(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text)!!)

    /** A month group list: each header with the dates of its orders. */
    private fun groups(list: RecyclerView): List<Pair<String, List<String>>> = (0 until list.childCount).map { list.getChildAt(it) }.map { group ->
        val rows = group.findViewById<RecyclerView>(ViewIds.recyclerItem)
        // Header and rows share the txttanggal id; the header's is looked up on the group view,
        // and each row's on the row itself.
        group.findViewById<TextView>(ViewIds.txttanggal).text.toString() to
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(ViewIds.txttanggal).text.toString().take(10) }
    }

    @Test
    fun accountShowsTheCustomerAndOpensItsScreens() {
        val home = home()
        home.findViewById<View>(R.id.btnAkun).performClick()
        idle()
        val account = home.supportFragmentManager.fragments.filterIsInstance<AccountFragment>().single().requireView()
        // The order of the ids matches the expected texts: name, then the transaction, package and
        // balance counts.
        assertEquals(listOf("Budi Santoso", "1", "2", "2"),
            listOf(ViewIds.txtuser, ViewIds.txttrans, ViewIds.txtpaket, ViewIds.txtSaldo).map { account.findViewById<TextView>(it).text.toString() })
        assertTrue(texts(account).containsAll(listOf("+6281234567890", "budi.santoso@example.com", "Jl. Kemang Raya No. 10, Jakarta Selatan", home.getString(R.string.lakilaki))))

        // The buttons are clicked one after another, and each opened() consumes exactly the
        // activity its own click started.
        assertEquals(RiwayatActivity::class.java.name, opened(account.findViewById(ViewIds.btnTrx)))
        assertEquals(PacketMultiOutlet::class.java.name, opened(account.findViewById(ViewIds.btnPaket)))
        assertEquals(SaldoActivity::class.java.name, opened(account.findViewById(ViewIds.btnSaldo)))
        assertEquals(AkunEdit::class.java.name, opened(account.findViewById(ViewIds.btnEdit)))
    }

    @Test
    fun singleOutletAccountCountsOnlyItsOutlet() {
        home()
        AppState.selectedOutlet = AppState.outlets.single { it.id == "OTL002" }
        val account = start(AkunActivitySingle::class.java)
        // With the second outlet selected, all three counts drop to 1, against 1, 2 and 2 on the
        // multi-outlet account screen.
        assertEquals(listOf("Budi Santoso", "1", "1", "1"),
            listOf(ViewIds.txtuser, ViewIds.txttrans, ViewIds.txtpaket, ViewIds.txtSaldo).map { account.findViewById<TextView>(it).text.toString() })
        assertEquals(PacketActivitySingle::class.java.name, opened(account.findViewById(ViewIds.btnPaket)))
        assertEquals(RiwayatActivity::class.java.name, opened(account.findViewById(ViewIds.btnTrx)))
    }

    @Test
    @Config(shadows = [MampangGeocoder::class])
    fun profileEditRefusesEmptyFieldsAndSavesPhotoLocationAndSession() {
        home()
        val edit = start(AkunEdit::class.java)
        val field = { id: Int -> edit.findViewById<EditText>(id) }
        // The phone field shows the number without its +62 prefix, and the save at the end stores
        // it with the prefix again.
        assertEquals("81234567890", field(ViewIds.txthp).text.toString())
        // Each required field is emptied in turn while the other two keep their values, then
        // restored, so every empty field is tried on its own.
        for (id in listOf(ViewIds.txtnama, ViewIds.txtemail, ViewIds.txthp)) {
            val kept = field(id).text.toString()
            field(id).setText("")
            edit.findViewById<View>(ViewIds.btnSimpan).performClick()
            idle()
            assertNotNull(field(id).error)
            // Reads the stored document again: a refused save leaves the name in Firestore
            // unchanged.
            assertEquals("nothing is saved", "Budi Santoso", customer.getString("nama"))
            field(id).setText(kept)
        }

        // the photo: the picker's image is uploaded and its URL kept
        edit.findViewById<View>(ViewIds.image).performClick()
        val pick = shadowOf(edit).nextStartedActivityForResult
        // The picker is started with the intent AkunEdit sent, and its result is fed back to
        // AkunEdit as the system would.
        val picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity::class.java, pick.intent).setup().get())
        shadowOf(edit).receiveResult(pick.intent, picker.resultCode, picker.resultIntent)
        // The upload finishes asynchronously, so the test waits until photoUrl is no longer empty.
        waitUntil("the upload") { edit.photoUrl != "" }

        // the location: with the geocoder offline alamat stays; then the picked point's address fills it
        OfflineGeocoder.offline = true
        // With the geocoder offline, the shadow throws IOException and the address field keeps its
        // previous value.
        edit.findViewById<View>(ViewIds.btnLokasi).performClick()
        val offline = shadowOf(edit).nextStartedActivityForResult
        shadowOf(edit).receiveResult(offline.intent, Activity.RESULT_OK, Intent().putExtra("latitude", -6.27).putExtra("longitude", 106.83))
        assertEquals("Jl. Kemang Raya No. 10, Jakarta Selatan", field(ViewIds.txtalamat).text.toString())
        OfflineGeocoder.offline = false
        edit.findViewById<View>(ViewIds.btnLokasi).performClick()
        val locate = shadowOf(edit).nextStartedActivityForResult
        // Back online, the geocoder's address for the picked point replaces the address text.
        shadowOf(edit).receiveResult(locate.intent, Activity.RESULT_OK, Intent().putExtra("latitude", -6.265).putExtra("longitude", 106.82))
        assertEquals("Jl. Mampang Prapatan No. 45", field(ViewIds.txtalamat).text.toString())

        field(ViewIds.txtnama).setText("Budi S.")
        edit.findViewById<View>(ViewIds.radio2).performClick()
        edit.findViewById<View>(ViewIds.btnSimpan).performClick()
        // The session is the last thing written, so once it has the new name the Firestore
        // document and AppState can be checked.
        waitUntil("the saved session") { SessionManager(app).userDetails["user_nama"] == "Budi S." }
        val saved = customer
        // Coordinates are stored as strings and the longitude lives under the key langitude;
        // choosing radio2 saves the gender Perempuan.
        assertEquals(listOf("Budi S.", "+6281234567890", "Jl. Mampang Prapatan No. 45", "-6.265", "106.82", "Perempuan", edit.photoUrl),
            listOf("nama", "hp", "alamat", "latitude", "langitude", "gender", "url_image").map { saved.getString(it) })
        // The photo URL points to a local file that must exist with content.
        assertTrue(File(Uri.parse(edit.photoUrl).path!!).length() > 0)
        val session = SessionManager(app).userDetails
        assertEquals(listOf("+6281234567890", "Perempuan", edit.photoUrl, "-6.265", "106.82"),
            listOf(session["user_hp"], session["user_gender"], session["user_url_image"], session["user_latitude"], session["user_langitude"]))
        assertEquals("-6.265" to "106.82", AppState.userLatitude to AppState.userLongitude)

        val done = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.alertType)
        // Confirming the success dialog finishes the edit screen.
        done.findViewById<View>(R.id.confirm_button).performClick()
        assertTrue(edit.isFinishing)
    }

    @Test
    fun languageChangeIsConfirmedThenRestartsFromSplash() {
        val prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE)
        // Written with commit() so the preference is already on disk when SettingActivity reads
        // it.
        prefs.edit().putString("SELECTED_LANGUAGE", "id").commit()
        val setting = start(SettingActivity::class.java)
        setting.findViewById<View>(ViewIds.btnIndo).performClick()
        // Picking the language already in use opens no confirmation dialog.
        assertNull("the language in use asks nothing", ShadowDialog.getLatestDialog())

        setting.findViewById<View>(ViewIds.btnInggris).performClick()
        val ask = ShadowDialog.getLatestDialog() as SweetAlertDialog
        // Cancelling keeps the stored language and starts nothing.
        ask.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals("id", prefs.getString("SELECTED_LANGUAGE", ""))
        assertNull(shadowOf(app).nextStartedActivity)

        setting.findViewById<View>(ViewIds.btnInggris).performClick()
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<View>(R.id.confirm_button).performClick()
        // Confirming stores the new language code and restarts the app from the splash screen.
        assertEquals("en", prefs.getString("SELECTED_LANGUAGE", ""))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(SplashScreen::class.java.name, restart.component!!.className)
        // The flags are masked, so the restart intent may carry other flags as long as both task
        // flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        // A freshly started settings screen already uses the English title, which shows the new
        // locale is applied.
        assertEquals("Change Language", start(SettingActivity::class.java).supportActionBar!!.title)
    }

    @Test
    fun supportMenuRowsOpenTheirScreensAndClearTheCache() {
        val menu = start(MenuSupport::class.java)
        val list = menu.findViewById<ListView>(ViewIds.listView)
        // Rows 0, 1 and 3 each open a screen; row 2 is left for the cache check below.
        for ((row, screen) in listOf(0 to AkunEdit::class.java, 1 to SettingActivity::class.java, 3 to InformasiActivity::class.java)) {
            list.performItemClick(list.getChildAt(row), row, row.toLong())
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        // A file is written into the cache beforehand so its deletion can be observed.
        val cached = File(app.cacheDir, "old.bin").apply { writeText("x") }
        list.performItemClick(list.getChildAt(2), 2, 2L)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling lets the clearing and the restart run after the dialog's button is pressed.
        idle()
        assertFalse(cached.exists())
        assertEquals(SplashScreen::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun helpPageShowsLoadingUntilThePageHasLoaded() {
        val help = start(Bantuan::class.java)
        val web = help.findViewById<WebView>(ViewIds.webview)
        // The help page is a fixed prefix followed by AppState.baseUrl.
        val page = "https://helpdesk.example/" + AppState.baseUrl
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        val loading = help.findViewById<View>(ViewIds.viewLoading)
        val error = help.findViewById<View>(ViewIds.viewError)
        // The error view is made visible first, so the test can see onPageStarted hide it.
        error.visibility = View.VISIBLE
        shadowOf(web).webViewClient.onPageStarted(web, page, null)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(loading.visibility, error.visibility))
        shadowOf(web).webViewClient.onPageFinished(web, page)
        assertEquals(listOf(View.GONE, View.GONE), listOf(loading.visibility, error.visibility))
    }

    @Test
    fun historyGroupsFinishedOrdersByMonthAndRatesThem() {
        home()
        val cancelled = db.collection("transaksi").document("TRX002").get().result.data!!
        // Map plus overrides keys: TRX004 copies TRX002 but is moved to the first outlet and
        // marked picked up, and TRX005 copies it with only another order time.
        db.collection("transaksi").document("TRX004").set(cancelled + mapOf("id_outlet" to "OTL001", "nama_outlet" to "Eatore Laundry Kemang",
            "status_pengerjaan" to "Diambil", "waktu_pesan" to date("2026-09-15 10:00")))
        db.collection("transaksi").document("TRX005").set(cancelled + mapOf("waktu_pesan" to date("2026-10-20 10:00")))
        // Waits until the listener has added both new orders to the three from the seed.
        waitUntil("the new orders") { AppState.transactions.size == 5 }

        val history = start(RiwayatActivity::class.java)
        idle()
        // Months are listed earliest first, and within a month the newest order comes first.
        assertEquals(listOf("September 2026" to listOf("15/09/2026"), "Oktober 2026" to listOf("20/10/2026", "03/10/2026")),
            groups(history.findViewById(ViewIds.recyclerView)))

        // the picked-up order can be rated once
        val review = history.findViewById<View>(ViewIds.btnReview)
        assertEquals(View.VISIBLE, review.visibility)
        review.performClick()
        idle()
        val dialog = history.supportFragmentManager.fragments.filterIsInstance<RatingDialogFragment>().single().requireView()
        dialog.findViewById<View>(ViewIds.btnSimpan).performClick()
        idle()
        // Saving without any stars writes no review document.
        assertTrue("no stars, no review", db.collection("outlet").document("OTL001").collection("review").get().result.isEmpty)
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        dialog.findViewById<EditText>(R.id.txtket).setText("Rapi")
        dialog.findViewById<View>(ViewIds.btnSimpan).performClick()
        idle()
        val stored = db.collection("outlet").document("OTL001").collection("review").get().result.documents.single()
        // Firestore returns whole numbers as Long, so the rating is expected as 4L. The review is
        // tied to the rated order and the customer.
        assertEquals(listOf<Any?>("TRX004", "PLG001", 4L, "Rapi"), listOf(stored.get("id_transaksi"), stored.get("id_pelanggan"), stored.get("rating"), stored.get("komentar")))
        idle()
        // After the review is stored, the order's review button is hidden.
        assertEquals(View.GONE, history.findViewById<View>(ViewIds.btnReview).visibility)

        // on the next start the back end counts the review in its outlet, and the order is not rated again
        AppState.locationReceived = false
        start(SplashScreen::class.java)
        nextScreen()
        val rated = AppState.outlets.single { it.id == "OTL001" }
        // The back end's count and score are read on the next start. As a mean of three ratings,
        // 13/3 with the new 4 means the two earlier ones sum to 9. The types must match as well:
        // Int for the count, Double for the score.
        assertEquals(listOf<Any>(3, 13.0 / 3), listOf(rated.total_review, rated.total_rating))
        assertEquals("Rapi", rated.review.single { it.id_pelanggan == "PLG001" }.komentar)
        val again = start(RiwayatActivity::class.java)
        idle()
        assertEquals(View.GONE, again.findViewById<View>(ViewIds.btnReview).visibility)

        // RiwayatActivitySingle: running orders of all outlets, then the selected outlet's history
        AppState.selectedOutlet = AppState.outlets.single { it.id == "OTL002" }
        val single = start(RiwayatActivitySingle::class.java)
        val tabs = single.findViewById<TabLayout>(ViewIds.tabLayout)
        // Two tabs: the running orders first, then the history.
        assertEquals(listOf(single.getString(R.string.Daftar_pesanan), single.getString(R.string.riwayat_transaksi)), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val running = single.supportFragmentManager.fragments.filterIsInstance<ReportFragment>().single().requireView()
        // The running list holds two orders, and none of them is shown under the second outlet's
        // name.
        assertEquals(2, running.findViewById<RecyclerView>(ViewIds.recyclerView).adapter!!.itemCount)
        assertFalse("no finished order runs", texts(running).contains("EATORE LAUNDRY MAMPANG"))
        tabs.getTabAt(1)!!.select()
        // The history fragment is looked up only after its tab is selected and the looper has run.
        idle()
        val finished = single.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single().requireView()
        // TRX004 was moved to the first outlet, so the second outlet's history has a single month
        // group.
        assertEquals(listOf("Oktober 2026" to listOf("20/10/2026", "03/10/2026")), groups(finished.findViewById(ViewIds.recyclerView)))
    }

    @Test
    fun packagesAndBalancesArePerOutlet() {
        val home = home()
        // Moves the package's expiry into the past; the wait below holds until AppState.orders
        // reflects it.
        db.collection("pelanggan").document("PLG001").collection("langganan").document("LGN002").update("expired", date("2026-01-01 00:00"))
        waitUntil("the expired package") { AppState.orders.any { it.expired!! < Timestamp.now() } }

        val multi = start(PacketMultiOutlet::class.java)
        val all = texts(multi)
        // The list covers both outlets' packages, along with the validity label.
        assertTrue(all.toString(), all.containsAll(listOf("Eatore Laundry Kemang", "Paket Cuci Kering 20 Kg", "Eatore Laundry Mampang", "Paket Setrika 10 Kg", multi.getString(R.string.masa_berlaku_paket))))
        // Packages are grouped with the first outlet before the second.
        assertTrue(all.indexOf("Eatore Laundry Kemang") < all.indexOf("Eatore Laundry Mampang"))

        AppState.selectedOutlet = AppState.outlets.single { it.id == "OTL001" }
        // With the first outlet selected, only its package appears, not the second outlet's name.
        val one = texts(start(PacketActivitySingle::class.java))
        assertTrue(one.contains("Paket Cuci Kering 20 Kg") && !one.contains("Eatore Laundry Mampang"))

        // The report button shows the package tab inside MainActivity, where both packages are
        // listed.
        home.findViewById<View>(R.id.btnLaporan).performClick()
        idle()
        val tab = texts(home.supportFragmentManager.fragments.single { it is PaketActivity }.requireView())
        assertTrue(tab.toString(), tab.containsAll(listOf("Paket Cuci Kering 20 Kg", "Paket Setrika 10 Kg")))

        val balances = texts(start(SaldoActivity::class.java))
        // Balances are per outlet, with amounts shown with a comma as thousands separator.
        assertTrue(balances.toString(), balances.containsAll(listOf("Eatore Laundry Kemang", "Rp150,000", "Eatore Laundry Mampang", "Rp75,000")))
    }

    @Test
    fun introPreviewAndInactiveOutletScreens() {
        val intro = start(IntroScreen::class.java)
        val pages = intro.findViewById<ViewPager>(ViewIds.pager)
        assertEquals(4, pages.adapter!!.count)
        // Three clicks move from page 0 to the last page, index 3; only the fourth click finishes
        // the intro.
        repeat(3) { intro.findViewById<View>(ViewIds.btnLanjut).performClick() }
        assertEquals(3, pages.currentItem)
        assertFalse(intro.isFinishing)
        intro.findViewById<View>(ViewIds.btnLanjut).performClick()
        assertTrue("closes on the last page", intro.isFinishing)
        val skipped = start(IntroScreen::class.java)
        // Skip finishes the intro from its first page.
        skipped.findViewById<View>(ViewIds.btnSkip).performClick()
        assertTrue(skipped.isFinishing)

        // Three identical items are enough to check that the pager opens at startPage.
        AppState.previewItems = MutableList(3) { mapOf("url" to "android.resource://com.vellefen.custom.eatorelaundry/drawable/banner0") }
        AppState.startPage = 2
        val preview = start(ClientPreview::class.java)
        // Idles 1.1 s of looper time so that delayed work within that span has run before the
        // pager and the shimmer are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(2, preview.findViewById<ViewPager2>(ViewIds.pager).currentItem)
        assertEquals(View.GONE, preview.findViewById<View>(ViewIds.shimmer).visibility)
        preview.findViewById<View>(ViewIds.btnClose).performClick()
        assertTrue(preview.isFinishing)

        val inactive = start(OutletNonAktif::class.java)
        assertTrue(texts(inactive).contains(inactive.getString(R.string.short_deksripsi)))
    }
}
