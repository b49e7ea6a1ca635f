/*
 * Shows a fixed screen for an inactive outlet, built the same way as the maintenance screen. It
 * uses its own layout but fills in the same short description, and uses Glide to load the logo
 * from a string resource into the view with the imageOutletMaintenance id.
 */
package com.vellefen.custom.eatorelaundry.view.support

import android.os.Bundle
import android.widget.TextView
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ActivityHelper
import unnamed.BaseActivity
import unnamed.ViewIds

class OutletNonAktif : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outlet_expired)
        ActivityHelper.setup(this)

        findViewById<TextView>(ViewIds.shortDescription).text = getString(R.string.short_deksripsi)
        Glide
            .with(this)
            .load(getString(R.string.logo_kustom))
            .into(findViewById<CircleImageView>(ViewIds.imageOutletMaintenance))

    }
}
