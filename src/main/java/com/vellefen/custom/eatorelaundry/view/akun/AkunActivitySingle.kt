/*
 * Shows the signed-in user's account screen for the currently selected outlet. It fills in profile
 * rows, a profile photo and three counts: finished transactions, distinct packets and balance
 * entries. Buttons lead to history, packets, balance and profile editing. Every displayed value is
 * read from the shared AppState object. onCreate sets up the toolbar, fills the screen once and
 * wires the buttons. onStart then copies the stored session into AppState and fills the screen
 * again, so each return to this screen shows the latest AppState values.
 */
package com.vellefen.custom.eatorelaundry.view.akun

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.view.paket.PacketActivitySingle
import com.vellefen.custom.eatorelaundry.view.riwayat.RiwayatActivity
import com.vellefen.custom.eatorelaundry.view.saldo.SaldoActivity
import com.google.android.material.button.MaterialButton

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.SessionManager
import unnamed.ViewIds
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide

class AkunActivitySingle : BaseActivity() {

    /**
     * Clears the new-transaction flag in AppState before opening the history screen, so the flag
     * is reset the moment the user opens their transactions.
     */
    private fun openHistory(single: AkunActivitySingle, view: View) {
        AppState.hasNewTransaction = false
        single.startActivity(Intent(single, RiwayatActivity::class.java))
    }
    /**
     * Each opener starts its screen on top of this activity without finishing it, so pressing back
     * on that screen comes back here and runs onStart again.
     */
    private fun openPackets(single: AkunActivitySingle, view: View) {
        single.startActivity(Intent(single, PacketActivitySingle::class.java))
    }
    private fun openBalance(single: AkunActivitySingle, view: View) {
        single.startActivity(Intent(single, SaldoActivity::class.java))
    }
    private fun openEditProfile(single: AkunActivitySingle, view: View) {
        single.startActivity(Intent(single, AkunEdit::class.java))
    }

    /**
     * Only the toolbar's up arrow does anything, and it acts like the back key. True is returned
     * for every item, so any other menu item counts as handled with no action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The session's fields are copied into AppState only when a user is logged in. loadAccountData
     * then runs in both cases, so a logged-out start shows whatever AppState already held.
     */
    override fun onStart() {
        super.onStart()
        val session = SessionManager(applicationContext)
        if (session.isLoggedIn()) {
            val user = session.userDetails
            // Each value is read by key and turned into text with toString(); a lookup that yields
            // null becomes the text "null", not an empty string.
            AppState.userDocId = user["user_docid"].toString()
            AppState.userName = user["user_nama"].toString()
            AppState.userPhone = user["user_hp"].toString()
            AppState.userEmail = user["user_email"].toString()
            AppState.userAddress = user["user_alamat"].toString()
            AppState.userGender = user["user_gender"].toString()
            AppState.userImageUrl = user["user_url_image"].toString()
            AppState.userLatitude = user["user_latitude"].toString()
            AppState.userLongitude = user["user_langitude"].toString()
            AppState.userUid = user["user_uid"].toString()
            // This always overwrites registeredSince with an empty string, so the "registered
            // since" row shows blank text after every onStart.
            AppState.registeredSince = ""
        }
        loadAccountData()
    }

    /**
     * Fills the whole screen from AppState alone, with no stored session reads, so it is only
     * correct after AppState has been populated. The three lists are each narrowed to the selected
     * outlet's id first.
     */
    fun loadAccountData() {
        val allOrders = AppState.transactions.filter { it.id_outlet == AppState.selectedOutlet.id }
        // Only orders whose work status is exactly "Dibatalkan" or "Diambil" are counted. For
        // example, an outlet with five orders, two "Diambil", one "Dibatalkan" and two in other
        // states, shows 3.
        val completed = allOrders.filter {
            it.status_pengerjaan == "Dibatalkan" ||
            it.status_pengerjaan == "Diambil"
        }
        // Entries are deduplicated by id after the outlet filter, so ids [a, a, b] count as 2
        // packets.
        val packets = AppState.orders.filter { it.id_outlet == AppState.selectedOutlet.id }.distinctBy { it.id }
        val saldoList = AppState.saldoList.filter { it.id_outlet == AppState.selectedOutlet.id }

        findViewById<TextView>(ViewIds.txtuser).text = AppState.userName
        findViewById<TextView>(ViewIds.txttrans).text = completed.size.toString()
        findViewById<TextView>(ViewIds.txtpaket).text = packets.size.toString()
        findViewById<TextView>(ViewIds.txtSaldo).text = saldoList.size.toString()

        // Each row (nama, alamat, telp, email, since, jk) holds children with the same ids icon,
        // txtdesc1 and txtdesc2. Searching inside the row view makes those shared ids resolve to
        // that row's own children.
        findViewById<View>(ViewIds.nama).findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_outline_person_24)
        findViewById<View>(ViewIds.nama).findViewById<ImageView>(ViewIds.icon).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<View>(ViewIds.nama).findViewById<TextView>(ViewIds.txtdesc1).text = getString(R.string.nama_lengkap)
        findViewById<View>(ViewIds.nama).findViewById<TextView>(ViewIds.txtdesc2).text = AppState.userName

        findViewById<View>(ViewIds.alamat).findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_outline_location_on_24)
        findViewById<View>(ViewIds.alamat).findViewById<ImageView>(ViewIds.icon).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<View>(ViewIds.alamat).findViewById<TextView>(ViewIds.txtdesc1).text = getString(R.string.alamat)
        findViewById<View>(ViewIds.alamat).findViewById<TextView>(ViewIds.txtdesc2).text = AppState.userAddress

        findViewById<View>(ViewIds.telp).findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_outline_local_phone_24)
        findViewById<View>(ViewIds.telp).findViewById<ImageView>(ViewIds.icon).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<View>(ViewIds.telp).findViewById<TextView>(ViewIds.txtdesc1).text = getString(R.string.telepon)
        findViewById<View>(ViewIds.telp).findViewById<TextView>(ViewIds.txtdesc2).text = AppState.userPhone

        findViewById<View>(ViewIds.email).findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_outline_email_24)
        findViewById<View>(ViewIds.email).findViewById<ImageView>(ViewIds.icon).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<View>(ViewIds.email).findViewById<TextView>(ViewIds.txtdesc1).text = "Email"
        findViewById<View>(ViewIds.email).findViewById<TextView>(ViewIds.txtdesc2).text = AppState.userEmail

        findViewById<View>(ViewIds.since).findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_outline_date_range_24)
        findViewById<View>(ViewIds.since).findViewById<ImageView>(ViewIds.icon).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<View>(ViewIds.since).findViewById<TextView>(ViewIds.txtdesc1).text = getString(R.string.terdaftar_sejak)
        findViewById<View>(ViewIds.since).findViewById<TextView>(ViewIds.txtdesc2).text = AppState.registeredSince

        findViewById<View>(ViewIds.jk).findViewById<ImageView>(ViewIds.icon).setImageResource(R.drawable.ic_gender)
        findViewById<View>(ViewIds.jk).findViewById<ImageView>(ViewIds.icon).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<View>(ViewIds.jk).findViewById<TextView>(ViewIds.txtdesc1).text = getString(R.string.jenkel)
        // Any value other than exactly "Laki-laki", including empty text, shows the perempuan
        // string.
        findViewById<View>(ViewIds.jk).findViewById<TextView>(ViewIds.txtdesc2).text = if (AppState.userGender == "Laki-laki") getString(R.string.lakilaki) else getString(R.string.perempuan)

        // The value is typed as Any so the conditional below can hand Glide either a drawable
        // resource id or the URL string. An empty URL falls back to the img_person drawable.
        val photo: Any = AppState.userImageUrl
        Glide.with(this).load(if (photo == "") R.drawable.img_person else photo).into(findViewById<CircleImageView>(ViewIds.imageProfil))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_menu_akun_single)
        applicationContext.getSharedPreferences("VellefenClient", Context.MODE_PRIVATE).edit()

        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.akun)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        // The non-null assertions hold because setSupportActionBar was called just above with the
        // layout's toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // This first fill runs before onStart copies the session into AppState, so it shows
        // AppState as earlier code left it; onStart fills the screen again right after.
        loadAccountData()

        // The listeners are attached after setContentView because the button views only exist once
        // the layout is inflated.
        findViewById<LinearLayout>(ViewIds.btnTrx).setOnClickListener { v -> openHistory(this, v) }
        findViewById<LinearLayout>(ViewIds.btnPaket).setOnClickListener { v -> openPackets(this, v) }
        findViewById<LinearLayout>(ViewIds.btnSaldo).setOnClickListener { v -> openBalance(this, v) }
        findViewById<MaterialButton>(ViewIds.btnEdit).setOnClickListener { v -> openEditProfile(this, v) }
    }
}
