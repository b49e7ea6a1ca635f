/*
 * Lets the user switch the app language between Indonesian and English. The saved language code is
 * read once when the screen is created. Each button opens a confirmation dialog only when it
 * points to the other language. Confirming stores the new code under SELECTED_LANGUAGE in the
 * app-name preferences and restarts the app from SplashScreen as a fresh task. Cancelling only
 * closes the dialog.
 */
package com.vellefen.custom.eatorelaundry.view.akun

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import cn.pedant.SweetAlert.SweetAlertDialog
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SplashScreen
import unnamed.ActivityHelper
import unnamed.BaseActivity
import unnamed.ViewIds

class SettingActivity : BaseActivity() {
    private var confirmDialog: SweetAlertDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityHelper.setup(this)
        // Read before super.onCreate. Both click listeners below capture this one value, so they
        // act on the language the screen was created with, not on any later change.
        val sharedPref: SharedPreferences =
            getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
        // Empty when nothing was saved yet; in that case neither button below opens a dialog.
        val language: String? = sharedPref.getString("SELECTED_LANGUAGE", "")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ganti_bahasa)
        Log.e("lokal", language.toString())
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(getString(R.string.ganti_bahasa))
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<LinearLayout>(ViewIds.btnIndo).setOnClickListener { view ->
            if (language == "en") {
                showLanguageDialog("id")
            }
        }
        findViewById<LinearLayout>(ViewIds.btnInggris).setOnClickListener { view ->
            if (language == "id") {
                showLanguageDialog("en")
            }
        }
    }

    /**
     * Builds a fresh dialog on each call and keeps it in confirmDialog so both button listeners
     * can dismiss it. For example, "id" shows the Indonesian name and any other code shows the
     * English name.
     */
    private fun showLanguageDialog(languageCode: String) {
        val languageName: String
        languageName = if (languageCode == "id") {
            getString(R.string.indonesia)
        } else {
            getString(R.string.inggris)
        }
        confirmDialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        confirmDialog!!.setContentText(getString(R.string.ubah_bahasa_ke) + " " + languageName + " ?")
        confirmDialog!!.setCancelText(getString(R.string.Tidak))
        confirmDialog!!.setConfirmText(getString(R.string.Ya))
        confirmDialog!!.setConfirmClickListener { _ ->
            val sharedPref: SharedPreferences =
                getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString("SELECTED_LANGUAGE", languageCode)
            editor.apply()
            val intent = Intent(this, SplashScreen::class.java)
            // CLEAR_TASK together with NEW_TASK discards the current back stack, so the app
            // restarts from SplashScreen with the new language and this screen cannot be returned
            // to.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            confirmDialog?.dismiss();
        }
        confirmDialog!!.showCancelButton(true)
        confirmDialog!!.setCancelClickListener { _ ->
            confirmDialog?.dismiss();
        }
        confirmDialog!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow behaves like back. True is returned for every item, so no menu
                // selection is passed on.
                super.onBackPressed()
                finish()
            }
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
