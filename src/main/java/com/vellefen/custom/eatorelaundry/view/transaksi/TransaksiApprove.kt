/*
 * Shows one laundry order from the Firestore "transaksi" collection, keeps it current through a
 * live listener, and lets the customer cancel it. onCreate takes the document id from the
 * "idtrans" extra and attaches a snapshot listener. Each snapshot redraws the status, addresses,
 * logo, item list and price summary, and copies the order's outlet data into AppState. While the
 * order is "Pending", a PendingTimer counts down two minutes, and cancelling through a dialog or
 * the back key runs bataltransaksi, which writes the cancelled fields and notifies the outlet
 * using AppState values set by the latest snapshot. onDestroy removes the listener and cancels the
 * timer.
 */
package com.vellefen.custom.eatorelaundry.view.transaksi

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.CustomListView
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SingleOutlet
import com.vellefen.custom.eatorelaundry.service.BatalkanService
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import de.hdodenhof.circleimageview.CircleImageView
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.DetailAdapter
import unnamed.DetailDialogFragment
import unnamed.NotificationSender
import unnamed.PendingTimer
import unnamed.PesananModel

/**
 * Screen state lives in these fields and in AppState; the snapshot callback is the main writer,
 * and the back, cancel and dialog handlers read what it last stored.
 */
class TransaksiApprove : BaseActivity() {
    /**
     * Replaced on every Pending snapshot; the old timer is cancelled before the new one is
     * created, so only one countdown from that path runs at a time.
     */
    var pendingTimer : CountDownTimer? = null
    var snapshotListener: ListenerRegistration? = null
    var transactionId : String = ""
    /**
     * Raw status_pengerjaan from the last snapshot; it is empty before the first snapshot arrives,
     * so a back press at that point takes the leave path rather than the cancel dialog.
     */
    var currentStatus : String = ""
    /**
     * Not reset between snapshots, so an order with no detail items keeps the stage from the
     * previous snapshot.
     */
    var processStage : String = ""
    var expiredDialog : SweetAlertDialog? = null
    /**
     * 120 * 1000 = 120000 ms, or two minutes; it is set back to this value before each new
     * PendingTimer is created.
     */
    var timeoutMillis : Long = 120*1000L
    /**
     * Cancels the order with one update that sets four fields together: status "Dibatalkan", an
     * empty "dibatalkan", the canceller name "Customer" and the reason text. The activity stays
     * open, and the snapshot listener sees the new status and redraws the cancelled view.
     */
    fun bataltransaksi(){
        FirebaseFirestore.getInstance().collection("transaksi")
            .document(transactionId)
            .update("status_pengerjaan", "Dibatalkan",
                "dibatalkan","",
                "dibatalkan_nama", "Customer",
                "alasan_dibatalkan", "dibatalkan oleh pelanggan")
            .addOnSuccessListener {
                // AppState.outletName and outletId are filled by the snapshot listener, so the
                // message goes to the outlet of the most recently received snapshot.
                val title = "["+AppState.outletName+"] Pesanan Dibatalakan"
                val message = "Pesanan Dibatalkan oleh "+AppState.userName+". Mungkin terlalu lama menunggu konfirmasi dari outlet!!"
                // Sent only after the write succeeds, with transactionId as the order reference; a
                // failed write shows a toast and sends nothing.
                NotificationSender.send(AppState.outletId, title, message, transactionId, "Order","","0")
                Log.e("destroy ---> ", "transaksi dibatalkan")
            }
            .addOnFailureListener{
                Toast.makeText(applicationContext, getString(R.string.terjadi_kesalahan), Toast.LENGTH_SHORT).show()
            }
    }
    /**
     * Clears the shared transactionRef and pageTitle before anything else. A Pending order only
     * opens the cancel confirmation and stays on screen; any other status stops BatalkanService
     * and leaves.
     */
    override fun onBackPressed() {
        AppState.transactionRef = ""
        AppState.pageTitle = ""
        if (currentStatus == "Pending"){
            oncanceltransaction()
        }else{
            // The stop action is delivered to the service first, then stopService is called; the
            // cancel dialog uses the same pair.
            val intent = Intent(this, BatalkanService::class.java)
            intent.action = "ACTION_STOP_FOREGROUND_SERVICE"
            startService(intent)
            stopService(Intent(baseContext, BatalkanService::class.java))
            Log.e("bataltrx", AppState.isSingleOutlet.toString())
            // Only when both flags are set does it open SingleOutlet, and it returns early so
            // super.onBackPressed is skipped.
            if (AppState.isSingleOutlet){
                if (AppState.konfirmasiOpened){
                    val activ = Intent(this, SingleOutlet::class.java)
                    startActivity(activ)
                    finish()
                    return
                }
            }
            finish()
            super.onBackPressed()
        }

    }
    /**
     * The confirmation dialog runs for a Pending back press and for both cancel buttons. "Ya"
     * stops the service and then cancels the order; "Tidak" only closes the dialog.
     */
    fun oncanceltransaction(){
        val oncancel : SweetAlertDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        oncancel.setContentText(getString(R.string.ingin_membatalkan_pesan))
        oncancel.setCancelText(getString(R.string.Tidak))
        oncancel.setConfirmText(getString(R.string.Ya))
        oncancel.setConfirmClickListener {sweetAlertDialog ->
            val intent = Intent(this, BatalkanService::class.java)
            intent.action = "ACTION_STOP_FOREGROUND_SERVICE"
            startService(intent)
            stopService(Intent(baseContext, BatalkanService::class.java))
            bataltransaksi()
            oncancel.dismiss()
        }
        oncancel.showCancelButton(true)
        oncancel.setCancelClickListener { sweetAlertDialog ->
            oncancel.dismiss()
        }
        oncancel.show()
    }

    /**
     * Order matters: transactionId must be set before the listener is attached, because the
     * document path is built from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_transaksi_approve)
        val settings: SharedPreferences = getSharedPreferences("VellefenClient", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        transactionId = intent.getStringExtra("idtrans").toString()
        // This is only a first value; each snapshot sets it again, to the order id when Pending or
        // to empty otherwise.
        AppState.orderId = intent.getStringExtra("idtrans").toString()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("")
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)

        // The title row shows only when a previous screen left a non-empty pageTitle.
        if (AppState.pageTitle.length == 0){
            findViewById<TextView>(R.id.txttitle).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.txttitle).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txttitle).text = AppState.pageTitle
            findViewById<TextView>(R.id.txttitle).isSelected = true
        }
        // On a new activity this field is still null, so nothing is removed; the new registration
        // takes its place.
        snapshotListener?.remove()
        snapshotListener = FirebaseFirestore.getInstance().collection("transaksi")
            .document(transactionId)
            .addSnapshotListener { value, error ->
                // An error (offline, refused by the rules) brings no snapshot: what is shown stays.
                if (value == null) return@addSnapshotListener
                // A document that does not exist (deleted) goes to the else branch, which shows
                // the not-found views.
                if (value!!.exists()){
                    // The !! on pesanan throws if the mapping returns null.
                    val pesanan =  value!!.toObject(PesananModel::class.java)
                    pesanan!!.id = value!!.id
                    AppState.selectedPesanan = pesanan
                    // Running total of all promo discounts on all items, kept as a whole number.
                    var totalharga : Int = 0
                    AppState.orderStatus = pesanan!!.status_pengerjaan
                    AppState.outletName = pesanan!!.nama_outlet
                    AppState.outletId = pesanan!!.id_outlet

                    // Sum all promo discounts; the process stage is taken from the last detail item
                    for (detail in pesanan!!.detail){
                        for (diskon in detail!!.promo){
                            // Converted through Double and then truncated, so a promo total of
                            // 2500.9 adds 2500.
                            totalharga += diskon.total.toDouble().toInt()
                        }
                        processStage = detail!!.proses
                    }
                    // Any status not matched below also shows "Pending".
                    var namastatus: String = "Pending"
                    if (pesanan!!.status_pengerjaan == "Antrian"){
                        namastatus = getString(R.string.Antrian)
                    }else if (pesanan!!.status_pengerjaan == "Proses"){
                        // For "Proses", the label comes from the last item's stage: "Cuci" gives
                        // Dicuci, "Pengeringan" gives Dikeringkan, and any other stage, even an
                        // empty one, gives Disetrika.
                        namastatus = if (processStage == "Cuci"){
                            getString(R.string.Dicuci)
                        }else if (processStage == "Pengeringan"){
                            getString(R.string.Dikeringkan)
                        }else{
                            getString(R.string.Disetrika)
                        }
                    }else if (pesanan!!.status_pengerjaan == "Dikonfirmasi"){
                        namastatus = getString(R.string.Dikonfirmasi)
                    }else if (pesanan!!.status_pengerjaan == "Dijemput"){
                        namastatus = getString(R.string.Dijemput)
                    }else if (pesanan!!.status_pengerjaan == "Diambil"){
                        namastatus = getString(R.string.Diambil)
                    }else if (pesanan!!.status_pengerjaan == "Counter"){
                        // Unlike the other labels, this one is shown literally rather than taken
                        // from resources.
                        namastatus = "Counter"
                    }else if (pesanan!!.status_pengerjaan == "Selesai"){
                        // A "Selesai" order shows Selesai only if the last item's stage is also
                        // "Selesai"; otherwise it shows the Diantar label.
                        namastatus = if (processStage == "Selesai") {
                            getString(R.string.Selesai)
                        }else{
                            getString(R.string.Diantar)
                        }
                    }else if (pesanan!!.status_pengerjaan == "Dibatalkan"){
                        namastatus = getString(R.string.Dibatalkan)
                    }else if (pesanan!!.status_pengerjaan == "Diantar"){
                        namastatus = getString(R.string.Diantar)
                    }else{
                        namastatus = "Pending"
                    }
                    // Stored raw, not localized, because onBackPressed compares it with "Pending".
                    currentStatus = pesanan!!.status_pengerjaan
                    findViewById<TextView>(R.id.txtidtrans).setText(pesanan.no_nota)
                    findViewById<TextView>(R.id.txtnama).setText(pesanan.nama_outlet)
                    // Origin address: the order's own address if set, otherwise the matching entry
                    // in AppState.outlets, otherwise "-" when no entry matches or its address is
                    // empty.
                    findViewById<TextView>(R.id.txtorigin).setText(
                        if (pesanan.alamat_outlet == ""){
                            if (AppState.outlets.find { it.id == pesanan.id_outlet }?.alamat == null || AppState.outlets.find { it.id == pesanan.id_outlet }?.alamat!!.length == 0){
                                "-"
                            }else{
                                "${AppState.outlets.find { it.id == pesanan.id_outlet }?.alamat}"
                            }
                        }else {
                            pesanan.alamat_outlet
                        })
                    findViewById<TextView>(R.id.txtdestination).setText(pesanan.alamat)
                    // Formatted in the device time zone; Locale.US only fixes the digits and
                    // symbols.
                    findViewById<TextView>(R.id.txtwaktu).setText(SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(pesanan!!.waktu_pesan.toDate()))
                    findViewById<TextView>(R.id.txtestimasi).setText(SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(pesanan!!.waktu_estimasi.toDate()))
                    findViewById<TextView>(R.id.txtstatus).setText(namastatus.uppercase())
                    // "Bebas" is replaced by its localized word; an empty jam_antar hides both the
                    // title and the value.
                    if (pesanan.jam_antar != ""){
                        findViewById<TextView>(R.id.txtantarjemput).setText(if (pesanan.jam_antar == "Bebas") getString(R.string.bebas) else pesanan.jam_antar)
                    }else{
                        findViewById<TextView>(R.id.titleantarjemput).visibility = View.GONE
                        findViewById<TextView>(R.id.txtantarjemput).visibility = View.GONE
                    }
                    // The text is set on every snapshot, but the view is made visible only in the
                    // Dibatalkan branch below.
                    findViewById<TextView>(R.id.txtdibatalkan).setText(getString(R.string.pesanan_dibatalkan_oleh)+" "+pesanan.dibatalkan_nama)
                    // The logo falls back in the same order as the address, and then to
                    // AppState.defaultLogoUrl.
                    val imgurl = if (pesanan.logo_outlet == ""){
                        if (AppState.outlets.find { it.id == pesanan.id_outlet }?.url_image == null || AppState.outlets.find { it.id == pesanan.id_outlet }?.url_image!!.length == 0){
                            ""
                        }else{
                            "${AppState.outlets.find { it.id == pesanan.id_outlet }?.url_image}"
                        }
                    }else {
                        pesanan.logo_outlet
                    }
                    val urlgmbr = if (imgurl == "") AppState.defaultLogoUrl else imgurl
                    Glide.with(applicationContext)
                        .load(urlgmbr)
                        .into(findViewById<CircleImageView>(R.id.imgFoto))
                    // A new adapter is built on each snapshot so the list always matches the
                    // current detail items.
                    var detailAdapter = DetailAdapter(this@TransaksiApprove, pesanan.detail)
                    val listView = findViewById<CustomListView>(R.id.listView)

                    listView.adapter = detailAdapter

                    // Any change to a Pending document restarts the two-minute countdown from the
                    // beginning.
                    if (pesanan.status_pengerjaan == "Pending"){
                        pendingTimer?.cancel()
                        timeoutMillis = 120*1000L
                        pendingTimer = PendingTimer(this@TransaksiApprove, timeoutMillis)
                        pendingTimer?.start()
                        AppState.orderId = pesanan.id
                        findViewById<View>(R.id.contPending).visibility = View.VISIBLE
                        findViewById<View>(R.id.contdetail).visibility = View.GONE
                    }else{
                        // Once the order leaves Pending, the countdown stops and orderId is
                        // cleared.
                        pendingTimer?.cancel()
                        AppState.orderId = ""
                        findViewById<View>(R.id.contPending).visibility = View.GONE
                        findViewById<View>(R.id.contdetail).visibility = View.VISIBLE
                        // Confirmed: the cancel panel is shown, the bill is hidden, and the
                        // estimate text is replaced with a waiting message because no price exists
                        // yet.
                        if (pesanan.status_pengerjaan == "Dikonfirmasi"){
                            findViewById<LinearLayout>(R.id.panelBatal).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.viewTagihan).visibility = View.GONE
                            findViewById<TextView>(R.id.txtdisclaimer).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtestimasi).setText(getString(R.string.menunggu_perhitungan))
                        }else if (pesanan.status_pengerjaan == "Dijemput" || pesanan.status_pengerjaan == "Counter"){
                            findViewById<LinearLayout>(R.id.panelBatal).visibility = View.GONE
                            findViewById<MaterialButton>(R.id.btnBatalTrx).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.viewTagihan).visibility = View.GONE
                            findViewById<TextView>(R.id.txtdisclaimer).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtestimasi).setText(getString(R.string.menunggu_perhitungan))
                        }else{
                            findViewById<LinearLayout>(R.id.panelBatal).visibility = View.GONE
                            findViewById<MaterialButton>(R.id.btnBatalTrx).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.viewTagihan).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtdisclaimer).visibility = View.GONE
                            // A collected order shows its finish time instead of the estimate.
                            if (pesanan.status_pengerjaan == "Diambil"){
                                findViewById<TextView>(R.id.txtestimasi).setText(getString(R.string.selesai_pada)+" "+
                                        SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(pesanan!!.waktu_finish.toDate()))
                            }else{
                                // Lateness in whole days; DAYS.convert truncates toward zero, so
                                // an estimate 36 hours past gives -1 and the late text, while 20
                                // hours past gives 0 and the estimate date stays.
                                val now: Date = Date()
                                val diff: Long = pesanan.waktu_estimasi.toDate().time - now.time
                                val daysLate = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)
                                // The plural is chosen from the absolute count, so -1 reads as one
                                // day.
                                val codateclean = " " + resources.getQuantityString(R.plurals._Hari, daysLate.absoluteValue.toInt(), daysLate.absoluteValue.toInt())
                                if (daysLate < 0){
                                    findViewById<TextView>(R.id.txtestimasi).setText(
                                        getString(R.string.sudah_terlambat) + codateclean)
                                }
                            }
                            // Cancelled orders also fall into this branch, so the bill stays
                            // visible, and the status text turns red.
                            if (pesanan.status_pengerjaan == "Dibatalkan"){
                                findViewById<LinearLayout>(R.id.panelBatal).visibility = View.GONE
                                findViewById<MaterialButton>(R.id.btnBatalTrx).visibility = View.GONE
                                findViewById<TextView>(R.id.txtdibatalkan).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.txtstatus).setTextColor(ContextCompat.getColor(applicationContext, R.color.text_error))
                            }
                            // When no delivery is requested, the delivery section is swapped for
                            // the no-delivery notice.
                            if (!pesanan.antar){
                                findViewById<TextView>(R.id.noPengantaran).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.viewPengantaran).visibility = View.GONE
                            }
                        }
                    }
                    findViewById<TextView>(R.id.txtpot).setText(
                        DecimalFormat("#,###,###").format(totalharga)
                    )
                    if ((totalharga) > 0){
                        findViewById<LinearLayout>(R.id.viewPot).visibility = View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.viewPot).visibility = View.GONE
                    }
                    // Package (deposit) orders show "Paket" as the subtotal, and as the total
                    // unless there is a delivery fee, which is then shown as the total.
                    if (pesanan.deposit){
                        val getDeliv = pesanan.total_ongkir
                        findViewById<TextView>(R.id.txtsubtotal).setText(getString(R.string.Paket))
                        findViewById<TextView>(R.id.txttotal).setText(if (getDeliv> 0) DecimalFormat("#,###,###").format(getDeliv) else "Paket")
                    }else{
                        val getHarga = pesanan.total_harga
                        val getPotongan = pesanan.total_potongan
                        val getDeliv = pesanan.total_ongkir
                        // Grand total = price - discount - promo sum + delivery; for example
                        // 50,000 - 5,000 - 2,500 + 10,000 = 52,500. The total turns green only if
                        // total_dibayar is at least 52,500.
                        val gettotal = (getHarga.minus(getPotongan)).minus((totalharga))
                        val grandTotal = gettotal + getDeliv
                        findViewById<TextView>(R.id.txtsubtotal).setText(DecimalFormat("#,###,###").format(getHarga))
                        findViewById<TextView>(R.id.txttotal).setText(DecimalFormat("#,###,###").format(grandTotal))
                        findViewById<TextView>(R.id.txttotal).setTextColor(ContextCompat.getColor(this@TransaksiApprove,
                            if (pesanan.total_dibayar>= grandTotal) R.color.green else R.color.text_error
                        ))
                        // The payment detail link appears only once something has been paid; for
                        // deposit orders its visibility is left as it was.
                        findViewById<TextView>(R.id.lihatdetail).setVisibility(
                            if (pesanan.total_dibayar > 0){
                                View.VISIBLE
                            }else{
                                View.GONE
                            }
                        )
                    }
                    // The click handler is set again on every snapshot; the dialog is created
                    // without arguments.
                    findViewById<TextView>(R.id.lihatdetail).setOnClickListener {
                        val fragment = DetailDialogFragment()
                        fragment.show(supportFragmentManager, fragment.tag)
                    }

                    findViewById<TextView>(R.id.txtdiskon).setText(
                        DecimalFormat("#,###,###").format(pesanan.total_potongan)
                    )
                    findViewById<TextView>(R.id.txtdelivery).setText(
                        DecimalFormat("#,###,###").format(pesanan.total_ongkir)
                    )
                    if ((pesanan.total_potongan) > 0){
                        findViewById<LinearLayout>(R.id.viewDiskon).visibility = View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.viewDiskon).visibility = View.GONE
                    }
                    if ((pesanan.total_ongkir) > 0){
                        findViewById<LinearLayout>(R.id.viewDeliv).visibility = View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.viewDeliv).visibility = View.GONE
                    }
                    // The summary block shows if any of the three rows is visible; this code only
                    // ever sets it visible.
                    if (findViewById<LinearLayout>(R.id.viewPot).visibility == View.VISIBLE ||
                        findViewById<LinearLayout>(R.id.viewDeliv).visibility == View.VISIBLE ||
                        findViewById<LinearLayout>(R.id.viewDiskon).visibility == View.VISIBLE
                        ){
                        findViewById<LinearLayout>(R.id.viewSum).visibility = View.VISIBLE
                    }
                }else{
                    // Deleted order: both content containers are hidden and a not-found message is
                    // shown in their place.
                    findViewById<View>(R.id.contPending).visibility = View.GONE
                    findViewById<View>(R.id.contdetail).visibility = View.GONE
                    findViewById<View>(R.id.nodatatrx).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txtnama).setText(getString(R.string.tidak_ditemukan))
                    findViewById<TextView>(R.id.txt_nodata).setText(getString(R.string.trx_telah_dihapus))
                }
            }

        // Both branches start BatalkanService with the same intent, on every creation; it is
        // stopped from the back and cancel paths.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(baseContext, BatalkanService::class.java)
            baseContext.startService(intent)
        }else{
            startService(Intent(baseContext, BatalkanService::class.java))
        }

         // The expiry dialog is built once per activity. "Ya" starts a new 120-second PendingTimer
         // and keeps it in pendingTimer; "Tidak" cancels the order.
         expiredDialog  = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        expiredDialog  !!.setContentText(getString(R.string.konfirmasi_habis))
            .setCancelText(getString(R.string.Tidak))
            .setConfirmText(getString(R.string.Ya))
            .setConfirmClickListener { sweetAlertDialog ->
                timeoutMillis = 120*1000L
                pendingTimer = PendingTimer(this@TransaksiApprove, timeoutMillis)
                pendingTimer?.start()
                expiredDialog  !!.dismiss()
            }
        expiredDialog  !!.showCancelButton(true)
        expiredDialog  !!.setCancelClickListener { sweetAlertDialog ->
            bataltransaksi()
            expiredDialog  !!.dismiss()
        }

        // Both the pending-state button and the detail-state button open the same confirmation.
        findViewById<MaterialButton>(R.id.btnBatalkan).setOnClickListener {
            oncanceltransaction()
        }
        findViewById<MaterialButton>(R.id.btnBatalTrx).setOnClickListener {
            oncanceltransaction()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops snapshot callbacks and the pending countdown from touching views after the
        // activity is gone.
        snapshotListener?.remove()
        pendingTimer?.cancel()
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it follows the same cancel-or-leave
     * rules; true is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId)
        {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }
}
