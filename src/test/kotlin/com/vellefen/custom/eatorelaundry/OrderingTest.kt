/*
 * Runs the ordering screens under Robolectric, with OfflineGeocoder standing in for the platform
 * geocoder. signedInNear fills AppState the way the home screens do, from the stub back end and
 * Firestore. konfirmasi puts services in the basket and opens TransaksiKonfirmasi, and placeOrder
 * presses through the confirm dialog and reads back the transaksi document the screen wrote.
 * AppState is global, so each test begins with signedInNear, which also clears the basket, slot,
 * parfum and notes. konfirmasi must come after it because it reads the selected outlet. Time only
 * moves when idle advances the main looper, and outlet pushes are read back from
 * BackendServer.messages().
 */
package com.vellefen.custom.eatorelaundry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.vellefen.custom.eatorelaundry.service.BatalkanService
import com.vellefen.custom.eatorelaundry.view.transaksi.ClientPreview
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiActivity
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiApprove
import com.vellefen.custom.eatorelaundry.view.transaksi.TransaksiKonfirmasi
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BackendServer
import unnamed.ApiService
import unnamed.AppState
import unnamed.DetailDialogFragment
import unnamed.DetailItem
import unnamed.Order
import unnamed.OrderOutletAdapter
import unnamed.PesananModel
import unnamed.RegularAdapter
import unnamed.SaldoModel
import unnamed.SessionManager

/** From the services in the basket to the `transaksi` document, the outlet's push and the order's status. */
@Config(shadows = [OfflineGeocoder::class])
class OrderingTest : AppTest() {
    /**
     * A getter on every use. Tests set its failure field so that the following Firestore calls
     * fail with that message, and clear it with null.
     */
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * The yyMMdd date that forms the middle of receipt numbers such as TRX/<date>/001.
     */
    private val today get() = SimpleDateFormat("yyMMdd", Locale.US).format(Date())

    @Test
    fun orderFromTheBasketReachesTheOutletAndOpensItsStatus() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        // Emptied, so the two parfums asserted later can only have been loaded by the services
        // screen.
        AppState.parfumList = mutableListOf()
        val services = start(TransaksiActivity::class.java)
        // 600 ms lets the services list load before its rows are searched.
        idle(600)
        val reg = services.findViewById<RecyclerView>(R.id.recyclerViewReg)
        rowOf(reg, "Cuci Kering").findViewById<View>(R.id.btnTambah).performClick()
        // Tambah adds one and two presses of plus add two more: a quantity of 3, which the detail
        // below records as 3.0 for a total of 21000.
        repeat(2) { rowOf(reg, "Cuci Kering").findViewById<View>(R.id.btnPlus).performClick() }
        services.findViewById<View>(R.id.basket).performClick()

        val a = nextScreen() as TransaksiKonfirmasi
        idle()
        // The confirm screen lists the outlet's parfums sorted by name.
        assertEquals(listOf("Lavender", "Sakura"), texts(a.findViewById<View>(R.id.recyclerView)))
        a.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        rowOf(a.findViewById(R.id.recyclerView), "Sakura").findViewById<View>(R.id.txtnama).performClick()
        pickTimeSlot(a, "08:00 - 10:00")
        val doc = placeOrder(a)
        // The first order of the day for OTL001 gets receipt 001; the delivery fee at this point
        // is 5000.
        assertEquals(mapOf("no_nota" to "TRX/$today/001", "id_pelanggan" to "PLG001", "id_outlet" to "OTL001",
            "status_pengerjaan" to "Pending", "metode_pembayaran" to "Tunai", "parfum" to "Sakura",
            "jam_antar" to "08:00 - 10:00", "total_ongkir" to "5000"), doc.fields())
        val detail = (doc.get("detail") as List<*>).single() as Map<*, *>
        assertEquals("[LYN001, 3.0, 21000]", listOf(detail["id_layanan"], detail["qty"], detail["total_detail"]).toString())
        assertTrue("the services screen closes", services.isFinishing)
        // The outlet's push is sent asynchronously to the stub back end, so the test polls for it.
        waitUntil("the new-order push") { BackendServer.messages().any { doc.id in it } }
        val push = BackendServer.messages().first { doc.id in it }
        // Addressed to the outlet's topic, and naming the customer set in AppState.userName.
        assertTrue(push, "/topics/OTL001" in push && "Pesanan Baru dari Budi Santoso" in push)

        val status = nextScreen() as TransaksiApprove
        idle()
        assertEquals(listOf("TRX/$today/001", "PENDING"), listOf(status.text(R.id.txtidtrans), status.text(R.id.txtstatus)))
        // A pending order starts BatalkanService, which can cancel the order if the app goes away.
        assertEquals(BatalkanService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun receiptNumberFollowsTheOutletsOrdersOfToday() {
        signedInNear(-6.2610, 106.8140, "OTL002")
        val now = System.currentTimeMillis()
        // Two orders of today for OTL002 (001 and 002) count. The OTL001 order and yesterday's 009
        // do not, so the next receipt is 003.
        for ((outlet, nota, at) in listOf(Triple("OTL002", "TRX/$today/001", now - 1000), Triple("OTL002", "TRX/$today/002", now - 500),
                Triple("OTL001", "TRX/$today/001", now - 500), Triple("OTL002", "TRX/yesterday/009", now - 86_400_000L)))
            db.collection("transaksi").add(mapOf("id_outlet" to outlet, "no_nota" to nota, "waktu_pesan" to Timestamp(Date(at))))
        val a = konfirmasi("LYN004" to 2.0, parfum = "Lavender", slot = "Bebas")
        // The "any time" slot is shown with the bebas string.
        assertEquals(a.getString(R.string.bebas), a.text(R.id.txtjamAntar))
        a.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        val doc = placeOrder(a)
        // an outlet with autokonfirm starts the order confirmed; the "any time" slot is stored empty
        assertEquals(mapOf("no_nota" to "TRX/$today/003", "jam_antar" to "", "parfum" to "Lavender", "status_pengerjaan" to "Dikonfirmasi"),
            doc.fields("no_nota", "jam_antar", "parfum", "status_pengerjaan"))
    }

    @Test
    fun orderIsRefusedWithoutAgreementParfumOrTimeSlot() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        // The number of orders before, to prove that a cancelled confirm writes nothing.
        val orders = db.collection("transaksi").get().result.count()
        val a = konfirmasi("LYN001" to 3.0)
        a.click(R.id.btnPesan)
        // The checks run in a fixed order: agreement, then parfum, then time slot; each press
        // shows only the first one that fails.
        assertEquals(a.getString(R.string.setujui_persetujuan_kami), ShadowToast.getTextOfLatestToast())
        a.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        a.click(R.id.btnPesan)
        assertEquals(a.getString(R.string.pilih_parfum), ShadowToast.getTextOfLatestToast())
        rowOf(a.findViewById(R.id.recyclerView), "Lavender").findViewById<View>(R.id.txtnama).performClick()
        a.click(R.id.btnPesan)
        assertEquals(a.getString(R.string.pilih_waktu), ShadowToast.getTextOfLatestToast())
        pickTimeSlot(a, a.getString(R.string.bebas))
        a.click(R.id.btnPesan)
        // Once everything is set, the press opens the confirm dialog, and its cancel button leaves
        // the screen open.
        assertEquals(a.getString(R.string.proses_pesanan), sweet().titleText)
        sweet().press(cn.pedant.SweetAlert.R.id.cancel_button)
        assertFalse(a.isFinishing)
        assertEquals(orders, db.collection("transaksi").get().result.count())
    }

    @Test
    fun promoCodeMustBeKnownAndCoverTheBasket() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val setrika = konfirmasi("LYN004" to 2.0, parfum = "Lavender", slot = "Bebas")
        setrika.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        // HEMAT10 is known but does not cover this basket of LYN004; NOPE is not known. Each
        // message shows under the field and again as a toast on ordering.
        for ((code, message) in listOf("HEMAT10" to R.string.voucher_tdak_bisa, "NOPE" to R.string.kode_tidak_aktif)) {
            setrika.findViewById<EditText>(R.id.txtpromo).setText(code)
            assertEquals(setrika.getString(message), setrika.text(R.id.txtvouchererror))
            setrika.click(R.id.btnPesan)
            assertEquals(setrika.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // emptying the cart closes the screen
        repeat(2) { setrika.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).findViewById<View>(R.id.order_minus).performClick() }
        assertTrue(AppState.basket.isEmpty() && setrika.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(setrika).resultCode)

        val cuci = konfirmasi("LYN001" to 3.0, parfum = "Lavender", slot = "Bebas")
        cuci.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        cuci.findViewById<EditText>(R.id.txtpromo).setText("HEMAT10")
        // On the LYN001 basket, the same code is accepted: the success line shows and the error
        // line hides.
        assertEquals(View.VISIBLE, cuci.findViewById<View>(R.id.txtvouchersukses).visibility)
        assertEquals(View.GONE, cuci.findViewById<View>(R.id.txtvouchererror).visibility)
        // Paying from the balance stores "Saldo" and a true bayar_emoney.
        cuci.click(R.id.ceklistEmoney)
        val doc = placeOrder(cuci)
        assertEquals(mapOf("voucher.kode" to "HEMAT10", "voucher.id" to "PRM001", "metode_pembayaran" to "Saldo", "bayar_emoney" to "true"),
            doc.fields("voucher.kode", "voucher.id", "metode_pembayaran", "bayar_emoney"))

        // a voucher taken out of the field again is not saved with the order
        val cleared = konfirmasi("LYN001" to 3.0, parfum = "Lavender", slot = "Bebas")
        cleared.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        cleared.findViewById<EditText>(R.id.txtpromo).setText("HEMAT10")
        cleared.findViewById<EditText>(R.id.txtpromo).setText("")
        // A cleared field leaves an empty voucher map in the document.
        assertEquals("{}", placeOrder(cleared).get("voucher").toString())
    }

    @Test
    fun packagePaymentNeedsOneCoveredServiceWithinQuotaAndTime() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val a = konfirmasi("LYN001" to 3.0, "LYN004" to 2.0, parfum = "Lavender", slot = "Bebas")
        a.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        a.findViewById<EditText>(R.id.txtpromo).setText("HEMAT10")
        // Choosing package payment hides the promo view.
        a.click(R.id.ceklistpaket)
        assertEquals(View.GONE, a.findViewById<View>(R.id.viewpromo).visibility)
        a.click(R.id.btnPesan)
        // With two services in the basket, package payment is refused: it supports only one.
        assertEquals(a.getString(R.string.pembayaran_paket_hanya_mendukung1), ShadowToast.getTextOfLatestToast())
        val cart = a.findViewById<RecyclerView>(R.id.recycler)
        // Two minuses take Setrika's 2.0 down to zero, so it leaves the cart.
        repeat(2) { rowOf(cart, "Setrika").findViewById<View>(R.id.order_minus).performClick() }
        idle()
        // 13 kg against the 12.5 kg left in the package
        repeat(10) { rowOf(cart, "Cuci Kering").findViewById<View>(R.id.order_plus).performClick() }
        a.click(R.id.btnPesan)
        assertEquals(a.getString(R.string.sisa_kuota_tidak_cukup), sweet().contentText)
        sweet().press(cn.pedant.SweetAlert.R.id.confirm_button)
        // One minus brings the basket to 12 kg, within the 12.5 kg left.
        rowOf(cart, "Cuci Kering").findViewById<View>(R.id.order_minus).performClick()
        val doc = placeOrder(a)
        // Under package payment the promo typed earlier is not saved: voucher is null.
        assertEquals(mapOf("metode_pembayaran" to "Deposit", "use_deposit" to "true", "voucher" to "null"),
            doc.fields("metode_pembayaran", "use_deposit", "voucher"))
        assertEquals(12.0, ((doc.get("detail") as List<*>).single() as Map<*, *>)["qty"] as Double, 0.0)

        // Set to true, as the package choice leaves it for the next screen.
        AppState.useDeposit = true
        val notCovered = konfirmasi("LYN004" to 2.0, parfum = "Lavender", slot = "Bebas")
        notCovered.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        // With the deposit in use, the cash option is hidden.
        assertEquals(View.GONE, notCovered.findViewById<View>(R.id.ceklisttunai).visibility)
        notCovered.click(R.id.btnPesan)
        // LYN004 is not covered by the customer's package.
        assertEquals(notCovered.getString(R.string.layanan_tidak_mendukung), sweet().contentText)

        // The package's expiry is moved to a day ago, so the next deposit order is refused for its
        // validity.
        AppState.orders.first { it.id_outlet == "OTL001" }.expired = Timestamp(Date(System.currentTimeMillis() - 86_400_000L))
        AppState.useDeposit = true
        val expired = konfirmasi("LYN001" to 3.0, parfum = "Lavender", slot = "Bebas")
        expired.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        expired.click(R.id.btnPesan)
        assertEquals(expired.getString(R.string.masa_berlaku_paket), sweet().contentText)
    }

    @Test
    fun changingTheLocationRecomputesDistanceAndDeliveryFee() {
        signedInNear(-6.3150, 106.8130, "OTL001") // about 6.1 km from OTL001, which delivers up to 5 km
        val a = konfirmasi("LYN001" to 3.0, parfum = "Lavender", slot = "Bebas")
        a.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        a.click(R.id.btnPesan)
        val title = sweet().titleText
        // The title starts with the out-of-range text and includes the outlet's 5 km limit.
        assertTrue(title, title.startsWith(a.getString(R.string.tidak_dalam_jangkauan)) && "Max. 5 km" in title)
        sweet().press(cn.pedant.SweetAlert.R.id.confirm_button)

        // contlokasi opens the location picker; pickLocation answers that request.
        a.click(R.id.contlokasi)
        pickLocation(a, -6.3200, 106.8130) // about 6.7 km
        assertEquals(a.getString(R.string.jarak_terlalujauh), sweet().contentText)
        // A refused point leaves the shown address unchanged.
        assertEquals(AppState.selectedAddress, a.text(R.id.txtlokasi))
        sweet().press(cn.pedant.SweetAlert.R.id.confirm_button) // asks for another point
        pickLocation(a, -6.2960, 106.8130) // about 4 km: the 3-5 km tariff; the geocoder has no address here
        // The fee is 10000, and the label falls back to "Unlocated".
        assertEquals(listOf("10000", "Unlocated"), listOf(a.text(R.id.txttagihan), a.text(R.id.txtlokasi)))
        OfflineGeocoder.offline = true // the same point while the geocoder has no network
        a.click(R.id.contlokasi)
        pickLocation(a, -6.2960, 106.8130)
        OfflineGeocoder.offline = false
        // Without network the same point gives the same fee and label.
        assertEquals(listOf("10000", "Unlocated"), listOf(a.text(R.id.txttagihan), a.text(R.id.txtlokasi)))
        // The chosen point is stored with the order as strings, so the latitude reads "-6.296".
        assertEquals(mapOf("total_ongkir" to "10000", "alamat" to "Unlocated", "latitude" to "-6.296"),
            placeOrder(a).fields("total_ongkir", "alamat", "latitude"))
    }

    @Test
    fun statusScreenFollowsTheDocumentAndCancels() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val id = pendingOrder()
        val a = start(TransaksiApprove::class.java, Intent().putExtra("idtrans", id))
        idle()
        assertEquals("PENDING", a.text(R.id.txtstatus))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.contPending).visibility)
        // Opening a pending order starts BatalkanService.
        assertEquals(BatalkanService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // The screen follows the document live, so an update from outside changes the status and
        // panels after idling.
        db.collection("transaksi").document(id).update("status_pengerjaan", "Dikonfirmasi")
        idle()
        assertEquals(a.getString(R.string.Dikonfirmasi).uppercase(), a.text(R.id.txtstatus))
        assertEquals(View.GONE, a.findViewById<View>(R.id.contPending).visibility)
        // Once confirmed, the countdown panel hides and the cancel panel shows.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.panelBatal).visibility)

        a.click(R.id.btnBatalTrx)
        sweet().press(cn.pedant.SweetAlert.R.id.confirm_button)
        assertEquals(mapOf("status_pengerjaan" to "Dibatalkan", "dibatalkan_nama" to "Customer"),
            db.collection("transaksi").document(id).get().result.fields("status_pengerjaan", "dibatalkan_nama"))
        assertEquals(a.getString(R.string.Dibatalkan).uppercase(), a.text(R.id.txtstatus))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtdibatalkan).visibility)
        // Cancelling sends the stop action to the service and then stops it.
        assertEquals("ACTION_STOP_FOREGROUND_SERVICE", shadowOf(app).nextStartedService.action)
        assertEquals(BatalkanService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The push text is matched with "Dibatalakan" spelled as it stands.
        waitUntil("the cancel push") { BackendServer.messages().any { id in it && "Dibatalakan" in it } }
        assertTrue("/topics/OTL001" in BackendServer.messages().first { id in it })
        a.onBackPressed()
        assertTrue("back leaves an order that is no longer pending", a.isFinishing)

        // Deleting the document while the screen is open turns it into the not-found view.
        db.collection("transaksi").document(id).delete()
        idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.nodatatrx).visibility)
        assertEquals(a.getString(R.string.tidak_ditemukan), a.text(R.id.txtnama))
    }

    @Test
    fun finishedOrderShowsItsBillAndPhotos() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val photo = "android.resource://com.vellefen.custom.eatorelaundry/drawable/img_logo"
        val detail = ((db.collection("transaksi").document("TRX001").get().result.get("detail") as List<*>)[0] as Map<*, *>)
            .plus("list_foto" to listOf(mapOf("url" to photo), mapOf("url" to photo)))
        // Two photos are added to the first detail row, and the order is marked unpaid with 20000
        // paid.
        db.collection("transaksi").document("TRX001").update("detail", listOf(detail), "total_dibayar", 20000, "status_pembayaran", false)
        val a = start(TransaksiApprove::class.java, Intent().putExtra("idtrans", "TRX001"))
        idle()
        // The total is shown grouped with a comma: 33,000.
        assertEquals(listOf(a.getString(R.string.Selesai).uppercase(), "33,000"), listOf(a.text(R.id.txtstatus), a.text(R.id.txttotal)))
        a.click(R.id.lihatdetail)
        val bill = a.supportFragmentManager.fragments.filterIsInstance<DetailDialogFragment>().single()
        val shown = texts(bill.requireView())
        // The bill shows the total, the amount paid, the 13,000 remaining (33,000 minus 20,000)
        // and the unpaid note.
        assertTrue(shown.toString(), listOf("Rp33,000", "Rp20,000", "Rp13,000", a.getString(R.string.order_belum_lunas)).all { it in shown })
        bill.dismiss()
        idle()

        // Clicking the second photo should open the preview on page 1.
        a.findViewById<ListView>(R.id.listView).getChildAt(0).findViewById<ViewGroup>(R.id.order_photos).getChildAt(1).performClick()
        val preview = nextScreen() as ClientPreview
        // 1500 ms lets the pager settle on its start page.
        idle(1500)
        assertEquals(1, preview.findViewById<ViewPager2>(R.id.pager).currentItem)
    }

    @Test
    fun pendingCountdownRunsOutAndOffersToWaitOrCancel() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val id = pendingOrder()
        val a = start(TransaksiApprove::class.java, Intent().putExtra("idtrans", id))
        idle()
        // Back on a pending order asks first; the cancel button keeps the order and the screen.
        a.onBackPressed()
        assertFalse("back asks before leaving a pending order", a.isFinishing)
        assertEquals(a.getString(R.string.ingin_membatalkan_pesan), sweet().contentText)
        sweet().press(cn.pedant.SweetAlert.R.id.cancel_button)

        idle(60_000)
        // After 60 s the countdown reads 01:00, so it started at two minutes.
        assertEquals("01:00", a.text(R.id.order_countdown))
        idle(61_000)
        // At 121 s the countdown has run out and the expired dialog shows.
        assertTrue(a.expiredDialog!!.isShowing)
        a.expiredDialog!!.press(cn.pedant.SweetAlert.R.id.confirm_button) // wait again
        assertFalse(a.expiredDialog!!.isShowing)
        // Waiting again restarts the full two minutes, so 121 s more brings the dialog back.
        idle(121_000)
        assertTrue(a.expiredDialog!!.isShowing)
        // The cancel button in the expired dialog cancels the order in Firestore.
        a.expiredDialog!!.press(cn.pedant.SweetAlert.R.id.cancel_button)
        assertEquals("Dibatalkan", db.collection("transaksi").document(id).get().result.getString("status_pengerjaan"))
        waitUntil("the cancel push") { BackendServer.messages().any { id in it } }
    }

    @Test
    fun batalkanServiceCancelsAPendingOrderWhenTheAppIsSwipedAway() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val id = pendingOrder()
        // the status screen has seen the order Pending, then goes with the task
        Robolectric.buildActivity(TransaksiApprove::class.java, Intent().putExtra("idtrans", id)).setup().also { idle() }.pause().stop().destroy()
        val service = Robolectric.buildService(BatalkanService::class.java).create().get()
        // The service runs in the foreground with its notification attached.
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached)
        service.onTaskRemoved(null)
        assertFalse("the service runs until the cancel is written", shadowOf(service).isStoppedBySelf)
        idle()
        assertEquals("Dibatalkan", db.collection("transaksi").document(id).get().result.getString("status_pengerjaan"))
        // It stops itself only after the cancel has been written.
        assertTrue(shadowOf(service).isStoppedBySelf)
        waitUntil("the cancel push") { BackendServer.messages().any { id in it && "Dibatalakan" in it } }

        // an order past Pending stays as it is; the stop action ends the service
        AppState.orderStatus = "Proses"
        AppState.orderId = "TRX003"
        // With the status held in AppState past Pending, removing the task leaves TRX003
        // unchanged.
        Robolectric.buildService(BatalkanService::class.java).create().get().onTaskRemoved(null)
        idle()
        assertEquals("Proses", db.collection("transaksi").document("TRX003").get().result.getString("status_pengerjaan"))
        val stopped = Robolectric.buildService(BatalkanService::class.java).create().get()
        // The stop action alone ends the service.
        stopped.onStartCommand(Intent().setAction("ACTION_STOP_FOREGROUND_SERVICE"), 0, 1)
        assertTrue(shadowOf(stopped).isStoppedBySelf)
    }

    @Test
    fun paketTabShowsTheSelectedOutletsPackagesAndTheScreenLetsGoWhenClosed() {
        signedInNear(-6.2610, 106.8140, "OTL002") // not the first outlet of the list
        AppState.isPaketMode = true // left by an earlier PAKET tab
        // The controller is kept so the screen can be destroyed later in the test.
        val controller = Robolectric.buildActivity(TransaksiActivity::class.java).setup()
        val services = controller.get()
        idle(600)
        services.findViewById<View>(R.id.basket).performClick()
        // Returns RESULT_OK from the basket screen, as when the basket was emptied.
        shadowOf(services).receiveResult(shadowOf(services).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        // Tab 1 is the package tab.
        services.findViewById<TabLayout>(R.id.tabLayanan).getTabAt(1)!!.select()
        idle()
        val shown = texts(services.findViewById<View>(R.id.recyclerViewPaket))
        // Only the packages of the selected outlet OTL002 are listed.
        assertTrue(shown.toString(), "Paket Setrika 10 Kg" in shown && "Paket Cuci Kering 20 Kg" !in shown)

        controller.pause().stop().destroy()
        AppState.parfumList = mutableListOf()
        db.collection("outlet").document("OTL002").collection("parfum").add(mapOf("nama" to "Melati"))
        idle()
        // After destroy, a new parfum does not refill AppState.parfumList, so the screen has
        // stopped listening.
        assertTrue("a closed screen no longer follows the parfums", AppState.parfumList.isEmpty())
    }

    @Test
    fun failedReceiptCountOrWriteEndsTheWaitAndTheOrderCanBePlacedAgain() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val orders = db.collection("transaksi").get().result.count()
        val a = konfirmasi("LYN001" to 3.0, parfum = "Lavender", slot = "Bebas")
        a.findViewById<CheckBox>(R.id.cekagreement).isChecked = true
        // The first pass lets the receipt count succeed and fails the write; the second pass fails
        // the count itself.
        for (countFails in listOf(false, true)) {
            a.click(R.id.btnPesan)
            // Set before the confirm, so the count query is already failing.
            if (countFails) db.failure = "UNAVAILABLE: offline"
            sweet().findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
            db.failure = "UNAVAILABLE: offline" // the write that follows the count fails
            idle()
            db.failure = null
            // Either failure must close the spinner, show the error toast and keep the screen
            // open.
            assertFalse("no spinner left", sweet().isShowing)
            assertEquals(a.getString(R.string.terjadi_kesalahan), ShadowToast.getTextOfLatestToast())
            assertFalse(a.isFinishing)
        }
        // Neither pass wrote an order, and once the failure is cleared the order goes through.
        assertEquals(orders, db.collection("transaksi").get().result.count())
        placeOrder(a)
    }

    @Test
    fun statusScreenWithoutNetworkNeitherCrashesNorCallsTheOrderDeleted() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        db.failure = "UNAVAILABLE: offline"
        val a = start(TransaksiApprove::class.java, Intent().putExtra("idtrans", "TRX001"))
        idle()
        assertFalse(a.isFinishing)
        // A failed read must not be shown as a deleted order.
        assertEquals(View.GONE, a.findViewById<View>(R.id.nodatatrx).visibility)
    }

    @Test
    fun historyRowKeepsNoActionOfTheOrderItShowedBefore() {
        signedInNear(-6.2610, 106.8140, "OTL001")
        val host = start(TransaksiApprove::class.java, Intent().putExtra("idtrans", "TRX001"))
        // Copies TRX001 with another id and outlet, marked "Diambil".
        val order = { id: String, outlet: String -> db.collection("transaksi").document("TRX001").get().result
            .toObject(PesananModel::class.java)!!.also { it.id = id; it.id_outlet = outlet; it.status_pengerjaan = "Diambil" } }
        val adapter = OrderOutletAdapter(listOf(order("TRX001", "OTL001"), order("TRX404", "OTL404")), host)
        val row = adapter.onCreateViewHolder(FrameLayout(host), 0)
        AppState.hideActions = true
        adapter.onBindViewHolder(row, 0)
        AppState.hideActions = false
        // Checked after the flag is back to false but before any rebind, so the hidden state is
        // kept in the row.
        assertEquals("hidden actions stay hidden", View.GONE, row.itemView.findViewById<View>(R.id.btnReview).visibility)
        adapter.onBindViewHolder(row, 0)
        // Rebinding to an order of an unknown outlet must leave the row with no action from
        // TRX001: clicks start nothing and open no dialog.
        adapter.onBindViewHolder(row, 1) // the row is reused for an order of an outlet no longer listed
        idle()
        shadowOf(app).clearNextStartedActivities()
        for (id in listOf(R.id.itemList, R.id.btnReorder, R.id.btnReview)) row.itemView.findViewById<View>(id).performClick()
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(host.supportFragmentManager.fragments.isEmpty())
    }

    /** What the home screens leave: the session, the outlets near the point from the back end, the customer's packages and balances, the outlet's parfums. */
    private fun signedInNear(latitude: Double, longitude: Double, outletId: String) {
        // Longitude is passed before latitude, in the same order signIn uses for the "langitude"
        // and "latitude" fields.
        SessionManager(app).saveUser("Jl. Kemang Raya No. 10, Jakarta Selatan", true, "PLG001", "budi.santoso@example.com",
            "Laki-laki", "+6281234567890", longitude.toString(), latitude.toString(), "Budi Santoso", "uid", "")
        AppState.userName = "Budi Santoso"
        // Fetches the outlets near the point synchronously from the stub back end.
        AppState.outlets = ApiService.call()
            .getOutlet("""{"pemilik":"OWN001","lat":"$latitude","long":"$longitude"}""").execute().body()!!.result
        // first throws if the outlet is not among those returned for this point.
        AppState.selectedOutlet = AppState.outlets.first { it.id == outletId }
        AppState.jamList = AppState.selectedOutlet.antarjemput_baru
        val customer = db.collection("pelanggan").document("PLG001")
        // Each model keeps its Firestore document id, which the screens use to match packages and
        // balances.
        AppState.orders = customer.collection("langganan").get().result.map { d -> d.toObject(Order::class.java).also { it.id = d.id } }.toMutableList()
        AppState.saldoList = customer.collection("emoney").get().result.map { d -> d.toObject(SaldoModel::class.java).also { it.id = d.id } }.toMutableList()
        AppState.parfumList = db.collection("outlet").document(outletId).collection("parfum").get().result
            .map { d -> d.toObject(DetailItem::class.java).also { it.id = d.id } }.sortedBy { it.nama }.toMutableList()
        AppState.selectedAddress = "Jl. Kemang Raya No. 10, Jakarta Selatan"
        AppState.selectedLatitude = latitude.toString()
        AppState.selectedLongitude = longitude.toString()
        // Clears what earlier tests may have left in the shared AppState.
        AppState.basket.clear()
        AppState.useDeposit = false
        AppState.jamAntar = ""
        AppState.defaultParfum = ""
        AppState.keterangan = ""
        AppState.alamatKetLokasi = ""
    }

    /** TransaksiKonfirmasi with these services (id_layanan to quantity) in the basket, as the services list leaves them. */
    private fun konfirmasi(vararg basket: Pair<String, Double>, parfum: String = "", slot: String = ""): TransaksiKonfirmasi {
        AppState.basket.clear()
        for ((id, qty) in basket) {
            // Searches every package of the selected outlet for the service; first throws if the
            // id is not there.
            val service = AppState.selectedOutlet.paket.flatMap { it.layanan }.first { it.id == id }
            AppState.basket[id] = RegularAdapter.detailOf(service).also {
                it.qty = qty
                // The total is price times quantity, truncated to Int: a price of 7000 at 3.0
                // gives 21000.
                it.total_detail = (it.biaya.toDouble() * qty).toInt()
            }
        }
        // An empty parfum or slot means none is chosen, which the confirm screen refuses.
        AppState.defaultParfum = parfum
        AppState.jamAntar = slot
        return start(TransaksiKonfirmasi::class.java).also { idle() }
    }

    /** Presses "Pesan", goes on in the confirm dialog and returns the document the order wrote. */
    private fun placeOrder(a: TransaksiKonfirmasi): DocumentSnapshot {
        a.click(R.id.btnPesan)
        assertEquals(a.getString(R.string.proses_pesanan), sweet().titleText)
        sweet().press(cn.pedant.SweetAlert.R.id.confirm_button)
        // The screen finishes only after the write succeeds, so this waits for it.
        waitUntil("the order to be written") { a.isFinishing }
        // peek leaves the intent in place, so a later nextScreen still finds TransaksiApprove.
        val opened = shadowOf(app).peekNextStartedActivity()
        assertEquals(TransaksiApprove::class.java.name, opened.component!!.className)
        return db.collection("transaksi").document(opened.getStringExtra("idtrans")!!).get().result
    }

    /** A Pending copy of a seed order, placed now. */
    private fun pendingOrder(): String {
        // Copies every field of the seed order so the status screen has a full document.
        val fields = db.collection("transaksi").document("TRX001").get().result.data!!.toMutableMap()
        fields += mapOf("status_pengerjaan" to "Pending", "no_nota" to "TRX/$today/001", "waktu_pesan" to Timestamp.now())
        return db.collection("transaksi").add(fields).result.id
    }

    /**
     * Each value goes through toString, so a missing field reads "null" and an empty map reads
     * "{}".
     */
    private fun DocumentSnapshot.fields(vararg keys: String = arrayOf("no_nota", "id_pelanggan", "id_outlet", "status_pengerjaan",
            "metode_pembayaran", "parfum", "jam_antar", "total_ongkir")) = keys.associateWith { get(it).toString() }

    private fun pickTimeSlot(a: Activity, label: String) {
        a.click(R.id.txtjamAntar)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val slots = dialog.findViewById<RecyclerView>(R.id.listItem)
        // The dialog's list is measured and laid out by hand so its rows exist before rowOf
        // searches them.
        slots.measure(0, 0)
        slots.layout(0, 0, 600, 1200)
        rowOf(slots, label).performClick()
        idle()
        // Picking a slot must close the dialog and show the label on the screen.
        assertFalse(dialog.isShowing)
        assertEquals(label, a.text(R.id.txtjamAntar))
    }

    private fun pickLocation(a: Activity, latitude: Double, longitude: Double) {
        val picker = shadowOf(a).nextStartedActivityForResult
        // Answers the pending picker request with the point as Double extras.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("latitude", latitude).putExtra("longitude", longitude))
        idle()
    }

    /**
     * Takes the first laid-out row containing the text; it throws if no row on screen has it.
     */
    private fun rowOf(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> text in allTexts(row) }

    /**
     * Collects texts from the whole view tree, depth first.
     */
    private fun allTexts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Advances the main looper's clock by 300 ms unless told otherwise, running whatever comes
     * due.
     */
    private fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idles after the click so toasts, dialogs and started screens are in place before assertions.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * The latest dialog, which the test expects to be a SweetAlertDialog; anything else fails the
     * cast.
     */
    private fun sweet() = ShadowDialog.getLatestDialog() as SweetAlertDialog

    private fun SweetAlertDialog.press(button: Int) {
        findViewById<View>(button).performClick()
        idle()
    }
}
