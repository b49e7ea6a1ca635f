/*
 * Shows an "about" screen whose name, descriptions, logo URL and watermark switch all come from
 * string resources; the version text comes from the installed package. Nothing is written; the
 * screen only reads resources and package info once in onCreate.
 */
package com.vellefen.custom.eatorelaundry.view.akun

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import unnamed.BaseActivity
import androidx.appcompat.widget.Toolbar
import com.vellefen.custom.eatorelaundry.R
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ActivityHelper
import unnamed.ViewIds

class InformasiActivity : BaseActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        finish()

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_informasi_kustom)
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.tentang_aplikasi)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.apply {
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }
        findViewById<TextView>(ViewIds.shortDescription).text = getString(R.string.short_deksripsi)
        findViewById<TextView>(ViewIds.namaoutlet).text = getString(R.string.nama_aplikasi)
        findViewById<TextView>(ViewIds.deskripsioutlet).text =
            getString(R.string.long_deskripsi)
        // Flag 0 asks for the basic package info, which includes versionName.
        val version = packageManager.getPackageInfo(packageName, 0)
        // For example, a versionName of "1.2" shows as "V.1.2".
        findViewById<TextView>(ViewIds.txtversiapp).text =
            "V." + version.versionName
        val logoUrl = getString(R.string.logo_kustom)
        Glide.with(this).load(logoUrl)
            .into(findViewById<CircleImageView>(ViewIds.imageOutlet))
        // Only the exact text "false" hides the watermark section; any other value leaves it
        // visible.
        if (getString(R.string.poweredby) == "false") {
            findViewById<LinearLayout>(ViewIds.viewWater).visibility = View.GONE
        }
    }

    /**
     * The up arrow acts like Back, and every item reports as handled.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            super.onBackPressed()
            finish()
        }
        return true
    }

}
