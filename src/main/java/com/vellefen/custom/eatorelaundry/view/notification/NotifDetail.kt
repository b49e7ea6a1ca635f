/*
 * Renders a notification as a detail screen: the title goes in the toolbar, an optional image is
 * loaded with Glide, and the message body is parsed as HTML into a TextView. It reuses the
 * activity_informasi layout and reads all of its content from AppState in onCreate.
 */
package com.vellefen.custom.eatorelaundry.view.notification

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.ViewIds

/**
 * Shows a single notification taken from AppState.notifTitle, notifMessage and notifUrl. These must be
 * set before this activity starts.
 */
class NotifDetail : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_informasi)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)

        // The title is set on the toolbar before it becomes the support action bar.
        toolbar.setTitle(AppState.notifTitle)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)

        // The message is treated as HTML, so plain newlines collapse into spaces; line breaks need
        // markup such as <br>.
        val isi = AppState.notifMessage
        // An empty notifUrl hides the image entirely, so no blank space is left above the text.
        if (AppState.notifUrl != "") {
            findViewById<ImageView>(ViewIds.imageView).setVisibility(View.VISIBLE)
            // Glide loads the image asynchronously, tied to this activity's lifecycle.
            Glide.with(this).load(AppState.notifUrl).into(findViewById<ImageView>(ViewIds.imageView))
        } else {
            findViewById<ImageView>(ViewIds.imageView).setVisibility(View.GONE)
        }


        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24; older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<TextView>(ViewIds.txtlogs).setText(Html.fromHtml(isi, Html.FROM_HTML_MODE_COMPACT))
            // For 7.0+ Devices
        } else {
            findViewById<TextView>(ViewIds.txtlogs).setText(Html.fromHtml(isi))
            // For < 7.0 Devices

        }



    }

    /**
     * Returns true for every item; only the Up arrow triggers back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed()
            finish()
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
