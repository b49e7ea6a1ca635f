/*
 * Collects the delivery location, time slot, payment method, voucher code and perfume for the
 * selected outlet's cart, then writes the order as a new Firestore document. onCreate fills the
 * views from AppState and wires the listeners, and a location-picker result recomputes the
 * distance and the shipping fee. The order button runs confirmOrder's checks and then a
 * confirmation dialog, which leads to onProcessConfirm, buildTransaction and onTransactionAdded.
 * Across these callbacks the screen shares promoValid and voucherData (set by applyPromo), ongkir
 * (set by onCreate and onActivityResult), and progressDialog, which confirmOrder creates before
 * any later callback dismisses it.
 */
package com.vellefen.custom.eatorelaundry.view.transaksi

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog

import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.google.android.gms.tasks.Task
import com.google.android.material.button.MaterialButton
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import com.schibstedspain.leku.LocationPickerActivity

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import unnamed.AppState
import unnamed.BaseActivity
import unnamed.CartAdapter
import unnamed.CartCallback
import unnamed.DetailModel
import unnamed.DistanceCalculator
import unnamed.JamAdapter
import unnamed.JamClickListener
import unnamed.NotificationSender
import unnamed.Order
import unnamed.Outlet
import unnamed.Promo
import unnamed.RecyclerViewUtils
import unnamed.ParfumAdapter
import unnamed.ParfumClickListener
import unnamed.SaldoModel
import unnamed.SessionManager

/**
 * Confirmation screen for the cart of AppState.selectedOutlet. It reads and writes shared AppState
 * fields that other screens also use. On confirmation it adds one document to the Firestore
 * "transaksi" collection.
 */
class TransaksiKonfirmasi : BaseActivity() {

    /**
     * Supplies userDetails for buildTransaction; getValue there throws NoSuchElementException if a
     * key is absent.
     */
    private lateinit var sessionManager: SessionManager
    private lateinit var cartAdapter: CartAdapter
    private lateinit var firestore: FirebaseFirestore
    /**
     * Assigned only in confirmOrder. Every path that dismisses it starts from a dialog opened
     * after that assignment.
     */
    private lateinit var progressDialog: SweetAlertDialog
    /**
     * Set by applyPromo from validPromos; null when the typed code matches no voucher.
     */
    private var selectedPromo: Promo? = null
    /**
     * Shipping fee written to total_ongkir. onCreate seeds it from biaya_ongkir, and a location
     * pick replaces it with the matching tariff band's harga, e.g. "8000.0" becomes 8000.
     */
    private var ongkir: Int = 0
    /**
     * Becomes true only when the matched promo lists at least one service that is in the basket.
     * While the promo field is non-empty and this is false, confirmOrder refuses the order.
     */
    private var promoValid: Boolean = false
    private var distanceKm: Float = 0f
    /**
     * Last count reported by the cart callback; stays 0 until that callback runs. confirmOrder
     * blocks a deposit order while it is non-zero.
     */
    private var itemCount: Int = 0
    private var payWithEmoney: Boolean = false
    /**
     * Shared by openLocationPicker and onChangeLocationConfirm; onActivityResult reacts only to
     * results carrying this code.
     */
    private val locationRequestCode = 90
    /**
     * Outlet promos that are vouchers with a non-empty code; applyPromo searches only this list.
     */
    private var validPromos: MutableList<Promo> = mutableListOf()
    /**
     * Starts from AppState.defaultParfum in onCreate. confirmOrder will not proceed while it is
     * empty.
     */
    var parfum: String = ""
    /**
     * Built in buildTransaction as "TRX/" plus the yyMMdd date, a slash and a three-digit
     * sequence.
     */
    private var noNota: String = ""
    private var note: String = ""
    private var extraInfo: String = ""
    private var transactionId: String = ""
    /**
     * Kept as strings and written unchanged under "latitude" and "langitude".
     */
    private var latitude: String = ""
    private var longitude: String = ""
    /**
     * Cleared and refilled on each buildTransaction call, then handed to Firestore's add.
     */
    private var transactionData: MutableMap<String, Any?> = HashMap()
    private var orderDetails: MutableList<MutableMap<String, Any?>> = mutableListOf()
    /**
     * Replaced with a new HashMap for each basket item, so every entry in orderDetails is a
     * separate map.
     */
    private var orderDetail: MutableMap<String, Any?> = HashMap()
    private var packageList: MutableList<Order> = mutableListOf()
    /**
     * applyPromo replaces it with a new map when a code validates or when the field is cleared. It
     * reaches the document only for non-deposit orders.
     */
    private var voucherData: MutableMap<String, Any> = HashMap()
    private var promoList: MutableList<Promo> = mutableListOf()
    /**
     * This runs when the activity is constructed, before onCreate. AppState.outlets must hold
     * an outlet with selectedOutlet's id; otherwise firstOrNull gives null and the cast to the
     * non-null Outlet throws.
     */
    private val outletLocation: Outlet = run {
        AppState.outlets.firstOrNull { it.id == AppState.selectedOutlet.id } as Outlet
    }
    private var emoneyList: MutableList<SaldoModel> = mutableListOf()

    /**
     * Handles only successful picker results; data!! requires the result intent to be present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == locationRequestCode && resultCode == RESULT_OK) {
            val latitude = data!!.getDoubleExtra("latitude", 0.0)
            val longitude = data.getDoubleExtra("longitude", 0.0)
            this.latitude = latitude.toString()
            this.longitude = longitude.toString()
            // Distance from the outlet's stored coordinates (its langitude field) to the picked
            // point, compared below with the tariff bands and with the outlet's jarak limit.
            distanceKm = DistanceCalculator.distance(AppState.selectedOutlet.latitude.toString(), AppState.selectedOutlet.langitude.toString(), latitude.toString(), longitude.toString())
            // Every band is checked, so when bands share a bound the later one wins: at 3.0 with
            // bands 0–3 (5000) and 3–6 (8000), ongkir ends as 8000. If no band matches, ongkir and
            // the fee label keep their previous values.
            for (item in AppState.selectedOutlet.ongkir_tarif) {
                Log.e("cek ongkir", "$distanceKm==>${item["km_akhir"]}")
                if (distanceKm >= item["km_awal"]!!.toDouble() && distanceKm <= item["km_akhir"]!!.toDouble()) {
                    Log.e("cek harga ongkir", "${item["harga"]}")
                    ongkir = item["harga"]!!.toDouble().toInt()
                    findViewById<TextView>(R.id.txttagihan).text = item["harga"]
                }
            }
            val geocoder = Geocoder(applicationContext, Locale.getDefault())
            // Only the first geocoder result is read; none, or a geocoder without network, gives
            // "Unlocated", as on the other screens.
            val addresses: List<Address>? = try { geocoder.getFromLocation(latitude.toDouble(), longitude.toDouble(), 1) } catch (e: IOException) { null }
            val address: String = if (!addresses.isNullOrEmpty()) addresses[0].getAddressLine(0) else "Unlocated"
            // Past the outlet's jarak, the label reverts to AppState.selectedAddress and
            // jarak_sekarang is left unchanged. The non-cancelable warning offers only picking
            // another location.
            if (distanceKm > AppState.selectedOutlet.jarak.toDouble()) {
                Log.e("cek harga ongkir", "terlalu jauh")
                findViewById<TextView>(R.id.txtlokasi).text = AppState.selectedAddress
                val pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                pDialog.titleText = "Warning"
                pDialog.contentText = getString(R.string.jarak_terlalujauh)
                pDialog.confirmText = getString(R.string.ganti_lokasi)
                pDialog.setCancelable(false)
                pDialog.setConfirmButtonBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
                pDialog.setConfirmClickListener { onChangeLocationConfirm(pDialog, this, it) }
                pDialog.show()
            } else {
                // confirmOrder's range check reads this value, so only an in-range pick clears
                // that check.
                outletLocation.jarak_sekarang = distanceKm.toDouble()
                findViewById<TextView>(R.id.txtlokasi).text = address
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Saves the typed notes into AppState so onCreate can restore them next time. It also restores
     * jarak_sekarang from lastDistance, which onCreate saves when the screen opens, and
     * resets the payment state.
     */
    override fun onBackPressed() {
        AppState.alamatKetLokasi = findViewById<EditText>(R.id.txtketlok).text.toString()
        AppState.keterangan = findViewById<EditText>(R.id.txtket).text.toString()
        outletLocation.jarak_sekarang = AppState.lastDistance
        AppState.paketExpired = false
        findViewById<RadioButton>(R.id.ceklistpaket).isChecked = false
        findViewById<RadioButton>(R.id.ceklistEmoney).isChecked = false
        findViewById<LinearLayout>(R.id.viewpromo).visibility = View.VISIBLE
        findViewById<RadioButton>(R.id.ceklisttunai).isChecked = false
        AppState.filterMinOrder = false
        // Reports RESULT_OK with an empty intent to whichever screen opened this one.
        setResult(RESULT_OK, Intent())
        finish()
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaksi_konfirmasi)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.Konfirmasi_pesanan)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        sessionManager = SessionManager(applicationContext)
        firestore = FirebaseFirestore.getInstance()
        // "Bebas" is shown as the localized R.string.bebas. buildTransaction compares the label
        // with that same string to write an empty jam_antar.
        if (AppState.jamAntar.isNotEmpty()) {
            findViewById<TextView>(R.id.txtjamAntar).text = if (AppState.jamAntar == "Bebas") getString(R.string.bebas) else AppState.jamAntar
        } else {
            findViewById<TextView>(R.id.txtjamAntar).text = ""
        }
        packageList = AppState.orders
        // Keeps only this outlet's orders. Filtering yields a new list, so AppState.orders itself
        // is not changed.
        val packages: List<Order> = packageList!!.filter { it -> it.id_outlet == AppState.selectedOutlet.id }
        packageList = ArrayList(packages)
        // An empty url_image, or one equal to the fixed default URL, loads a fixed replacement
        // logo as a bitmap. Any other URL loads directly.
        if (!AppState.selectedOutlet.url_image.equals("", false)) {
            if (AppState.selectedOutlet.url_image == "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/logo_outlet%2Flogo.png?alt=media&token=YOUR_DOWNLOAD_TOKEN") {
                val requestBuilder = Glide.with(this).asBitmap()
                    .load("https://firebasestorage.googleapis.com/v0/b/YOUR_OTHER_PROJECT_ID.appspot.com/o/img_logooutlet.jpg?alt=media&token=YOUR_OTHER_DOWNLOAD_TOKEN")
                requestBuilder.into(findViewById<CircleImageView>(R.id.imgFoto))
            } else {
                Glide.with(this)
                        .load(AppState.selectedOutlet.url_image)
                        .into(findViewById<CircleImageView>(R.id.imgFoto))
            }
        } else {
            val requestBuilder = Glide.with(this).asBitmap()
                .load("https://firebasestorage.googleapis.com/v0/b/YOUR_OTHER_PROJECT_ID.appspot.com/o/img_logooutlet.jpg?alt=media&token=YOUR_OTHER_DOWNLOAD_TOKEN")
            requestBuilder.into(findViewById<CircleImageView>(R.id.imgFoto))
        }
        emoneyList = AppState.saldoList
        // Only the first balance found for this outlet is used. No balance hides the whole e-money
        // card, while a balance whose text is "0" hides just its radio button.
        val balances: List<SaldoModel> = ArrayList(emoneyList.filter { it -> it.id_outlet == AppState.selectedOutlet.id })
        if (balances.isEmpty()) {
            findViewById<TextView>(R.id.txtEmoney).text = "0"
            findViewById<CardView>(R.id.viewEmoney).visibility = View.GONE
            findViewById<RadioButton>(R.id.ceklistEmoney).visibility = View.GONE
        } else {
            if (balances[0].saldo.toString() == "0") {
                findViewById<RadioButton>(R.id.ceklistEmoney).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.txtEmoney).text = balances[0].saldo.toString()
                findViewById<CardView>(R.id.viewEmoney).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.ceklistEmoney).visibility = View.VISIBLE
            }
        }
        // With packages for this outlet and useDeposit set, package payment is the only visible
        // option: it is preselected and the voucher panel is hidden. Without packages, the package
        // option is hidden.
        if (packageList.isNotEmpty()) {
            if (AppState.useDeposit) {
                if (AppState.isReorder) {
                    findViewById<TextView>(R.id.btnTambah).visibility = View.GONE
                }
                findViewById<TextView>(R.id.btnTambah).visibility = View.GONE
                findViewById<RadioButton>(R.id.ceklistpaket).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtagreementpaket).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.ceklisttunai).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementtunai).visibility = View.GONE
                findViewById<RadioButton>(R.id.ceklistEmoney).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementemoney).visibility = View.GONE
                findViewById<RadioButton>(R.id.ceklistpaket).isChecked = true
                findViewById<LinearLayout>(R.id.viewpromo).visibility = View.GONE
                findViewById<RadioButton>(R.id.ceklisttunai).isChecked = false
                findViewById<RadioButton>(R.id.ceklistEmoney).isChecked = false
            }
        } else {
            findViewById<RadioButton>(R.id.ceklistpaket).visibility = View.GONE
            findViewById<RadioButton>(R.id.ceklistpaket).isChecked = false
            findViewById<LinearLayout>(R.id.viewpromo).visibility = View.VISIBLE
        }
        if (!AppState.useDeposit) {
            findViewById<RadioButton>(R.id.ceklisttunai).isChecked = true
            findViewById<RadioButton>(R.id.ceklistEmoney).isChecked = false
        }
        val txtNama = findViewById<TextView>(R.id.txtnama)
        txtNama.text = AppState.selectedOutlet.nama
        val txtAlamat = findViewById<TextView>(R.id.txtalamat)
        txtAlamat.text = AppState.selectedOutlet.alamat
        // The label depends on ongkir_jenis: "1" says the outlet decides, "2" shows biaya_ongkir
        // (or Gratis for "0"), and anything else shows Gratis.
        if (AppState.selectedOutlet.ongkir_jenis == "1") {
            findViewById<TextView>(R.id.txttagihan).text = getString(R.string.ditentukan_outlet)
        } else {
            if (AppState.selectedOutlet.ongkir_jenis == "2") {
                if (AppState.selectedOutlet.biaya_ongkir == "0") {
                    findViewById<TextView>(R.id.txttagihan).text = getString(R.string.Gratis)
                } else {
                    findViewById<TextView>(R.id.txttagihan).text = AppState.selectedOutlet.biaya_ongkir
                }
            } else {
                findViewById<TextView>(R.id.txttagihan).text = getString(R.string.Gratis)
            }
        }
        // Set from biaya_ongkir whatever ongkir_jenis is, e.g. "7000" gives 7000; a non-numeric
        // value throws here.
        ongkir = AppState.selectedOutlet.biaya_ongkir.toDouble().toInt()
        findViewById<LinearLayout>(R.id.contlokasi).setOnClickListener(this::openLocationPicker)
        findViewById<TextView>(R.id.txtlokasi).text = AppState.selectedAddress
        latitude = AppState.selectedLatitude
        longitude = AppState.selectedLongitude
        // Saved so onBackPressed can put jarak_sekarang back after an in-range pick changed it.
        AppState.lastDistance = outletLocation.jarak_sekarang
        findViewById<EditText>(R.id.txtketlok).setText(AppState.alamatKetLokasi)
        findViewById<EditText>(R.id.txtket).setText(AppState.keterangan)
        findViewById<TextView>(R.id.txtjamAntar).setOnClickListener(this::showTimeSlotDialog)
        promoList = AppState.selectedOutlet.promo
        val filteredPromos: List<Promo> = promoList.filter { it.voucher == true && it.kode_promo != "" }
        validPromos = ArrayList(filteredPromos)
        // Re-validates on every edit; an emptied field clears the voucher messages and
        // voucherData.
        findViewById<EditText>(R.id.txtpromo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val promoCode = findViewById<EditText>(R.id.txtpromo).text.toString()
                applyPromo(promoCode)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
            }
        })
        // The adapter gets a copy of the basket values. The callback re-runs applyPromo because
        // the voucher check reads AppState.basket, and it closes the screen with RESULT_OK once
        // the cart is empty.
        cartAdapter = CartAdapter(ArrayList(AppState.basket.values), this,
                object : CartCallback {
                    override fun onCartChanged(cartItems: MutableMap<String, DetailModel>, hasService: Boolean,
                                               itemCount: Int) {
                        Log.e("cek not paket", "$itemCount")
                        this@TransaksiKonfirmasi.itemCount = itemCount
                        applyPromo(findViewById<EditText>(R.id.txtpromo).text.toString())
                        if (cartItems.isEmpty()) {
                            val returnIntent = Intent()
                            setResult(RESULT_OK, returnIntent)
                            finish()
                        }
                    }
                })
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = LinearLayoutManager(this@TransaksiKonfirmasi.applicationContext)
            RecyclerViewUtils.setup(this)
            this.adapter = cartAdapter
        }
        findViewById<RadioGroup>(R.id.ceklistpayment).setOnCheckedChangeListener(this::onPaymentChecked)
        // The placeholder shows only when there are no perfumes to choose from.
        findViewById<TextView>(R.id.noData).visibility = if (AppState.parfumList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btnCustom).visibility = View.GONE
        parfum = AppState.defaultParfum
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(this@TransaksiKonfirmasi.applicationContext, 2)
            RecyclerViewUtils.setup(this)
            adapter = ParfumAdapter(AppState.parfumList, this@TransaksiKonfirmasi,
                    ParfumClickListener(this@TransaksiKonfirmasi))
        }
        findViewById<MaterialButton>(R.id.btnPesan).setOnClickListener(this::confirmOrder)
        findViewById<TextView>(R.id.btnTambah).setOnClickListener(this::onBackClick)
    }
    /**
     * Returns true for every item; the home arrow goes through onBackPressed, so the typed notes
     * are saved.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }
    /**
     * A code is valid when any id in the promo's berlaku_produk equals the id_layanan of any
     * basket item. For example, ids A and B against a basket holding B and C is valid through B.
     */
    private fun applyPromo(promoCode: String) {
        Log.e("cek promo", "cek promo execute")
        // Clearing the field hides the messages and drops the voucher; confirmOrder checks
        // promoValid only while the field is non-empty.
        if (promoCode.isNotEmpty()) {
            // Exact, case-sensitive match; the first voucher with that code is used.
            selectedPromo = validPromos.find { it -> it.kode_promo == promoCode }
            Log.e("cek promo", selectedPromo.toString())
            if (selectedPromo != null) {
                // Reset before the loop so an earlier success does not carry over to a promo that
                // no basket item qualifies for.
                promoValid = false
                for (item in selectedPromo!!.berlaku_produk) {
                    val filteredProducts: Collection<DetailModel> = AppState.basket.values
                    val arrayList: MutableList<DetailModel?> = ArrayList(filteredProducts)
                    val product = arrayList.find { it?.id_layanan == item.id }
                    if (product != null) {
                        promoValid = true
                    }
                }
                if (promoValid) {
                    findViewById<TextView>(R.id.txtvouchererror).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.txtvouchersukses).visibility = View.VISIBLE
                    voucherData = HashMap()
                    voucherData["id"] = selectedPromo?.id.toString()
                    voucherData["nama"] = selectedPromo?.nama.toString()
                    voucherData["tipe"] = selectedPromo?.disc_type.toString()
                    voucherData["jumlah"] = selectedPromo?.disc_amount.toString()
                    voucherData["kode"] = selectedPromo?.kode_promo.toString()
                    // Every voucher field is stored as text, and aktif starts as false.
                    voucherData["aktif"] = false
                    Log.e("cek promo", voucherData.toString())
                } else {
                    findViewById<TextView>(R.id.txtvouchererror).text = getString(R.string.voucher_tdak_bisa)
                    findViewById<TextView>(R.id.txtvouchererror).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.txtvouchersukses).visibility = View.GONE
                }
            } else {
                promoValid = false
                findViewById<TextView>(R.id.txtvouchererror).text = getString(R.string.kode_tidak_aktif)
                findViewById<TextView>(R.id.txtvouchererror).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.txtvouchersukses).visibility = View.GONE
            }
        } else {
            voucherData = HashMap()
            findViewById<TextView>(R.id.txtvouchererror).visibility = View.GONE
            findViewById<LinearLayout>(R.id.txtvouchersukses).visibility = View.GONE
        }
    }
    /**
     * Runs when onProcessConfirm's query completes. That query returns the outlet's orders placed
     * up to now, and this method keeps only those within today's bounds.
     */
    private fun buildTransaction(task: Task<QuerySnapshot>) {
        // A failed count (e.g. offline) ends the attempt as a failed write does.
        if (!task.isSuccessful) return onTransactionFailed(task.exception!!)
        var idNota = mutableListOf<String?>()
        // Pads to three digits: 7 becomes "007", while 1000 stays "1000".
        val df = DecimalFormat("000")
        val fmt = SimpleDateFormat("yyMMdd", Locale.US)
        val notaPrefix = "TRX/" + fmt.format(Date()) + '/'
        // Count today's orders to derive the next receipt number
        for (document in task.result!!) {
            // A document without waktu_pesan makes the !! throw and stops the order.
            val date = document.getTimestamp("waktu_pesan")!!.toDate()
            // The bounds are strict, so an order at exactly 00:00:00.000, or within the last
            // second after 23:59:59.000, is not counted.
            if (date.after(
                            Calendar.getInstance().apply {
                                time = Date()
                                this[Calendar.HOUR_OF_DAY] = 0
                                this[Calendar.MINUTE] = 0
                                this[Calendar.SECOND] = 0
                                this[Calendar.MILLISECOND] = 0
                            }.time
                    ) && date.before(
                            Calendar.getInstance().apply {
                                time = Date()
                                this[Calendar.HOUR_OF_DAY] = 23
                                this[Calendar.MINUTE] = 59
                                this[Calendar.SECOND] = 59
                                this[Calendar.MILLISECOND] = 0
                            }.time
                    )) {
                idNota.add(document.getString("no_nota"))
            }
        }
        Log.e("IDNOTA", "$notaPrefix" + (if (idNota.size > 0) df.format(idNota.size
                + 1) else "001"))
        // With four orders counted today the suffix is "005"; with none it is "001", the same as
        // df.format(1).
        noNota = notaPrefix + (if (idNota.size > 0) df.format(idNota.size + 1) else "001")
        orderDetails = mutableListOf()
        // Reads a copy of the basket values. Each line starts in "Antrian" with empty staff fields
        // and every stage time set to now.
        for (item in ArrayList(AppState.basket.values)) {
            orderDetail = HashMap()
            orderDetail["id_paket"] = item.id_paket
            orderDetail["nama_paket"] = item.nama_paket
            orderDetail["id_layanan"] = item.id_layanan
            orderDetail["nama_layanan"] = item.nama_layanan
            orderDetail["img_layanan"] = item.img_layanan
            orderDetail["joblist"] = item.joblist
            orderDetail["biaya"] = item.biaya
            orderDetail["qty"] = item.qty
            orderDetail["waktu"] = item.waktu
            orderDetail["satuan"] = item.satuan
            orderDetail["satuan_baru"] = item.satuan_baru
            orderDetail["total_detail"] = item.total_detail
            orderDetail["proses"] = "Antrian"
            orderDetail["rak_masuk"] = ""
            orderDetail["rak_keluar"] = ""
            orderDetail["min_order"] = item.min_order
            orderDetail["dicuci"] = ""
            orderDetail["dicuci_nama"] = ""
            orderDetail["dikeringkan"] = ""
            orderDetail["dikeringkan_nama"] = ""
            orderDetail["disetrika"] = ""
            orderDetail["disetrika_nama"] = ""
            orderDetail["diselesaikan"] = ""
            orderDetail["diselesaikan_nama"] = ""
            orderDetail["diambilkan"] = ""
            orderDetail["diambilkan_nama"] = ""
            orderDetail["waktu_antri"] = Timestamp.now()
            orderDetail["waktu_cuci"] = Timestamp.now()
            orderDetail["waktu_kering"] = Timestamp.now()
            orderDetail["waktu_setrika"] = Timestamp.now()
            orderDetail["waktu_selesai"] = Timestamp.now()
            orderDetail["waktu_diambil"] = Timestamp.now()
            orderDetail["waktu_diantar"] = Timestamp.now()
            orderDetails.add(orderDetail)
        }
        transactionData.clear()
        transactionData["id_outlet"] = AppState.selectedOutlet.id
        transactionData["nama_outlet"] = AppState.selectedOutlet.nama
        transactionData["logo_outlet"] = AppState.selectedOutlet.url_image
        transactionData["alamat_outlet"] = AppState.selectedOutlet.alamat
        // getValue throws if the session lacks any of these keys.
        transactionData["id_pelanggan"] = sessionManager.userDetails.getValue("user_docid")
        transactionData["nama_pelanggan"] = sessionManager.userDetails.getValue("user_nama")
        transactionData["hp"] = sessionManager.userDetails.getValue("user_hp")
        // Without a location note the picked-address label is stored alone; otherwise the note
        // follows it in parentheses.
        if (findViewById<EditText>(R.id.txtketlok).text.isNullOrEmpty()) {
            transactionData["alamat"] = findViewById<TextView>(R.id.txtlokasi).text.toString()
        } else {
            transactionData["alamat"] = findViewById<TextView>(R.id.txtlokasi).text.toString() + " (" + findViewById<EditText>(R.id.txtketlok).text.toString() + ")"
        }
        transactionData["latitude"] = latitude
        transactionData["langitude"] = longitude
        // An empty label omits jam_antar, the localized "Bebas" label stores "", and any other
        // label is stored as the CharSequence shown.
        if (findViewById<TextView>(R.id.txtjamAntar).text.isNotEmpty()) {
            if (findViewById<TextView>(R.id.txtjamAntar).text == getString(R.string.bebas)) {
                transactionData["jam_antar"] = ""
            } else {
                transactionData["jam_antar"] = findViewById<TextView>(R.id.txtjamAntar).text
            }
        }
        transactionData["bayar_emoney"] = payWithEmoney
        transactionData["deposit"] = false
        transactionData["use_deposit"] = AppState.useDeposit
        transactionData["newtrans"] = true
        transactionData["no_nota"] = noNota
        transactionData["online"] = true
        transactionData["antar"] = true
        transactionData["waktu_jemput"] = Timestamp.now()
        transactionData["waktu_pesan"] = Timestamp.now()
        transactionData["waktu_konfirmasi"] = Timestamp.now()
        transactionData["waktu_proses"] = Timestamp.now()
        transactionData["waktu_selesai"] = Timestamp.now()
        transactionData["waktu_estimasi"] = Timestamp.now()
        if (AppState.selectedOutlet.autokonfirm) {
            transactionData["status_pengerjaan"] = "Dikonfirmasi"
        } else {
            transactionData["status_pengerjaan"] = "Pending"
        }
        transactionData["status_pembayaran"] = false
        // Deposit takes precedence over e-money, and cash is the fallback.
        if (AppState.useDeposit)
            transactionData["metode_pembayaran"] = "Deposit"
        else
        if (payWithEmoney)
            transactionData["metode_pembayaran"] = "Saldo"
        else
            transactionData["metode_pembayaran"] = "Tunai"

        transactionData["parfum"] = parfum
        transactionData["keterangan"] = findViewById<EditText>(R.id.txtket).text.toString()
        // Only total_ongkir carries a value; the other totals are stored as 0.
        transactionData["total_dibayar"] = 0
        transactionData["total_ongkir"] = ongkir
        transactionData["total_harga"] = 0
        transactionData["total_potongan"] = 0
        transactionData["detail"] = orderDetails
        // Deposit orders carry no voucher field at all.
        if (!AppState.useDeposit) {
            transactionData["voucher"] = voucherData
        }
        transactionData["dikonfirmasi"] = ""
        transactionData["dikonfirmasi_nama"] = ""
        transactionData["dijemput"] = ""
        transactionData["dijemput_nama"] = ""
        transactionData["dibatalkan"] = ""
        transactionData["dibatalkan_nama"] = ""
        transactionData["alasan_dibatalkan"] = ""
        // Firestore generates the document id. Success goes to onTransactionAdded and failure to
        // onTransactionFailed.
        firestore.collection("transaksi").add(transactionData)
                .addOnSuccessListener(this::onTransactionAdded)
                .addOnFailureListener(this::onTransactionFailed)
    }
    /**
     * Notifies the outlet about the new order and finishes the activity held in
     * TransaksiActivity.ActivityHolder, if any. It then opens TransaksiApprove with the new
     * document id under "idtrans" and closes this screen.
     */
    private fun onTransactionAdded(documentReference: DocumentReference) {
        transactionId = documentReference.id
        Log.d("Washbay", "Trans has been added!")
        val title: String = "[" + AppState.selectedOutlet.nama + "] Pesanan Baru"
        val message: String = "Pesanan Baru dari " + AppState.userName + ". Harap segera dikonfirmasi!!"
        NotificationSender.send(AppState.selectedOutlet.id, title, message, documentReference.id, "Order", "", "0")
        val activity = TransaksiActivity.ActivityHolder.currentActivity
        activity?.finish()
        progressDialog.dismiss()
        val i = Intent(applicationContext, TransaksiApprove::class.java)
        i.putExtra("idtrans", transactionId)
        startActivity(i)
        finish()
    }
    /**
     * Reached both from a failed count query in buildTransaction and from a failed add.
     */
    private fun onTransactionFailed(e: Exception) {
        Log.d("Washbay", "Trans could not be added!")
        // The spinner goes and the user is told, so the order can be placed again.
        progressDialog.dismiss()
        Toast.makeText(applicationContext, getString(R.string.terjadi_kesalahan), Toast.LENGTH_SHORT).show()
    }
    /**
     * Opens the location picker with satellite view, city, zip code and unnamed roads hidden. The
     * result comes back in onActivityResult under locationRequestCode.
     */
    private fun openLocationPicker(it: View) {
        val intent = LocationPickerActivity.Builder()
                .withSatelliteViewHidden()
                .withCityHidden()
                .withZipCodeHidden()
                .withUnnamedRoadHidden()
                .build(applicationContext)
        startActivityForResult(intent, locationRequestCode)
    }
    /**
     * Lists a "Bebas" slot followed by AppState.jamList. The listener given here only dismisses
     * the dialog; this method itself never writes txtjamAntar.
     */
    private fun showTimeSlotDialog(view: View?) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_recycler2, null)
        builder.setView(dialogView)
        builder.setCancelable(true)
        builder.setTitle(getString(R.string.pilihjam))
        val dialog: AlertDialog = builder.show()
        val listItem: MutableList<Map<String, String>> = mutableListOf()
        val timeSlot: MutableMap<String, String> = HashMap()
        timeSlot["mulai"] = "Bebas"
        timeSlot["selesai"] = "Bebas"
        listItem.add(timeSlot)
        listItem.addAll(AppState.jamList)
        val jamAdapter: JamAdapter = JamAdapter(listItem, this, object : JamClickListener {
            override fun onJamClick(jam: Map<String, String>) = dialog.dismiss()
        })
        val layoutManager: LinearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        dialogView.findViewById<RecyclerView>(R.id.listItem).setLayoutManager(layoutManager)
        RecyclerViewUtils.setup(dialogView.findViewById<RecyclerView>(R.id.listItem))
        dialogView.findViewById<RecyclerView>(R.id.listItem).setAdapter(jamAdapter)
    }
    /**
     * Each branch sets AppState.useDeposit and payWithEmoney so at most one of them is true.
     * Package payment hides the voucher panel, and the cart rows are rebound after the flags
     * change.
     */
    private fun onPaymentChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.ceklisttunai -> {
                AppState.useDeposit = false
                payWithEmoney = false
                findViewById<LinearLayout>(R.id.viewpromo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtagreementtunai).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtagreementpaket).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementemoney).visibility = View.GONE
                cartAdapter.notifyDataSetChanged()
            }
            R.id.ceklistpaket -> {
                AppState.useDeposit = true
                payWithEmoney = false
                findViewById<LinearLayout>(R.id.viewpromo).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementpaket).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtagreementtunai).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementemoney).visibility = View.GONE
                cartAdapter.notifyDataSetChanged()
            }
            R.id.ceklistEmoney -> {
                payWithEmoney = true
                AppState.useDeposit = false
                findViewById<LinearLayout>(R.id.viewpromo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txtagreementpaket).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementtunai).visibility = View.GONE
                findViewById<TextView>(R.id.txtagreementemoney).visibility = View.VISIBLE
                cartAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Checks run in this order and the first failure stops the order: range, agreement box,
     * voucher, a single basket entry for deposit, deposit item count, deposit quota, perfume, and
     * delivery time.
     */
    private fun confirmOrder(it: View) {
        // Uses jarak_sekarang, which only an in-range location pick updates on this screen.
        if (outletLocation.jarak_sekarang > outletLocation.jarak.toDouble()) {
            AppState.lastDistance = outletLocation.jarak_sekarang
            // Created but not shown, so that onOutOfRangeConfirm has an initialized dialog to
            // dismiss.
            progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
            progressDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
            progressDialog.contentText = "Loading"
            progressDialog.setCancelable(false)
            val pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
            pDialog.showCancelButton(false)
            pDialog.titleText = getString(R.string.tidak_dalam_jangkauan) + "!  Max. " + outletLocation.jarak + " km"
            pDialog.confirmText = getString(R.string.dialog_ok)
            pDialog.setConfirmClickListener { onOutOfRangeConfirm(pDialog, this, it) }
            pDialog.show()
            Log.e("terlalujauh", "clicked")
        } else {
            val lanjut: Boolean = when {
                !findViewById<CheckBox>(R.id.cekagreement).isChecked -> {
                    Toast.makeText(applicationContext, getString(R.string.setujui_persetujuan_kami), Toast.LENGTH_SHORT).show()
                    false
                }
                findViewById<EditText>(R.id.txtpromo).text.isNotEmpty() && !promoValid -> {
                    Toast.makeText(applicationContext, findViewById<TextView>(R.id.txtvouchererror).text.toString(), Toast.LENGTH_SHORT).show()
                    false
                }
                // Deposit payment accepts one basket entry; two or more entries are refused with a
                // toast.
                AppState.useDeposit && AppState.basket.size > 1 -> {
                    Toast.makeText(applicationContext, getString(R.string.pembayaran_paket_hanya_mendukung1), Toast.LENGTH_SHORT).show()
                    false
                }
                // The message depends on AppState.paketExpired; either way the dialog only
                // dismisses itself.
                AppState.useDeposit && itemCount != 0 -> {
                    val pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    pDialog.titleText = "Warning"
                    if (AppState.paketExpired) {
                        pDialog.contentText = getString(R.string.masa_berlaku_paket)
                    } else {
                        pDialog.contentText = getString(R.string.layanan_tidak_mendukung)
                    }
                    pDialog.confirmText = getString(R.string.Batalkan)
                    pDialog.setConfirmButtonBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
                    pDialog.setConfirmClickListener { onCancelWarningConfirm(pDialog, it) }
                    pDialog.show()
                    false
                }
                else -> {
                    Log.e("filterminorder", AppState.filterMinOrder.toString())
                    if (AppState.useDeposit && AppState.filterMinOrder) {
                        val pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        pDialog.titleText = "Warning"
                        pDialog.contentText = getString(R.string.sisa_kuota_tidak_cukup)
                        pDialog.confirmText = getString(R.string.Batalkan)
                        pDialog.setConfirmButtonBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
                        pDialog.setConfirmClickListener { onQuotaWarningConfirm(pDialog, it) }
                        pDialog.show()
                        false
                    } else {
                        when {
                            parfum == "" -> {
                                Toast.makeText(applicationContext, getString(R.string.pilih_parfum), Toast.LENGTH_SHORT).show()
                                false
                            }
                            // An empty label means no slot has been chosen. The "Bebas" slot shows
                            // non-empty text and passes.
                            findViewById<TextView>(R.id.txtjamAntar).text == "" -> {
                                Toast.makeText(applicationContext, getString(R.string.pilih_waktu), Toast.LENGTH_SHORT).show()
                                false
                            }
                            else -> true
                        }
                    }
                }
            }
            if (lanjut) {
                // A fresh progress dialog on each attempt. It is shown only after "continue" and
                // dismissed by onCancelProcess, onTransactionAdded or onTransactionFailed.
                progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                progressDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                progressDialog.contentText = "Loading"
                progressDialog.setCancelable(false)
                val pDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                pDialog.titleText = getString(R.string.proses_pesanan)
                pDialog.cancelText = getString(R.string.Batalkan)
                pDialog.confirmText = getString(R.string.Lanjutkan)
                pDialog.setConfirmClickListener { onProcessConfirm(pDialog, this, it) }
                pDialog.showCancelButton(true)
                pDialog.setCancelClickListener { onCancelProcess(pDialog, this, it) }
                pDialog.show()
                Log.e("pesan", "clicked")
            }
        }
    }
    /**
     * The add-more button behaves like back, so the typed notes are saved to AppState before the
     * screen closes.
     */
    private fun onBackClick(it: View) {
        onBackPressed()
    }
    /**
     * Dismisses the range warning and reopens the same picker as openLocationPicker, with the same
     * request code.
     */
    private fun onChangeLocationConfirm(pDialog: SweetAlertDialog, konfirmasiTransaksi: TransaksiKonfirmasi, it: SweetAlertDialog?) {
        pDialog.dismiss()
        val intent = LocationPickerActivity.Builder()
                .withSatelliteViewHidden()
                .withCityHidden()
                .withZipCodeHidden()
                .withUnnamedRoadHidden()
                .build(applicationContext)
        konfirmasiTransaksi.startActivityForResult(intent, locationRequestCode)
    }
    private fun onCancelProcess(pDialog: SweetAlertDialog, konfirmasiTransaksi: TransaksiKonfirmasi, view: SweetAlertDialog) {
        pDialog.dismiss()
        progressDialog.dismiss()
    }
    /**
     * Shows the progress dialog and asks Firestore for the outlet's orders placed up to now.
     * buildTransaction then narrows them to today to number the receipt.
     */
    private fun onProcessConfirm(pDialog: SweetAlertDialog, konfirmasiTransaksi: TransaksiKonfirmasi, view: SweetAlertDialog) {
        pDialog.dismiss()
        progressDialog.show()
        firestore.collection("transaksi")
                .whereEqualTo("id_outlet", AppState.selectedOutlet.id)
                .whereLessThanOrEqualTo("waktu_pesan", Timestamp.now())
                .get()
                .addOnCompleteListener(this::buildTransaction)
    }
    /**
     * The progress dialog dismissed here was created by confirmOrder but never shown.
     */
    private fun onOutOfRangeConfirm(pDialog: SweetAlertDialog, konfirmasiTransaksi: TransaksiKonfirmasi, it: SweetAlertDialog?) {
        pDialog.dismiss()
        progressDialog.dismiss()
    }
    private fun onCancelWarningConfirm(warningDialog: SweetAlertDialog, view: SweetAlertDialog) {
        warningDialog.dismiss()
    }
    private fun onQuotaWarningConfirm(warningDialog: SweetAlertDialog, sd: SweetAlertDialog) {
        warningDialog.dismiss()
    }
}
