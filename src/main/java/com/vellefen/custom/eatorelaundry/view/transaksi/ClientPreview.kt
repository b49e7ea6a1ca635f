/*
 * Shows AppState.previewItems as full-screen pages in a ViewPager2 and then scrolls to
 * AppState.startPage. A shimmer overlay covers the pager for its first second. Closing the screen,
 * whether by the close button or the back key, finishes the activity.
 */
package com.vellefen.custom.eatorelaundry.view.transaksi

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.vellefen.custom.eatorelaundry.R
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.ViewIds
import unnamed.PreviewPagerAdapter

class ClientPreview : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // statusBarColor is set twice; the later parsed color is the one that stays, and the
        // transparent value has no lasting effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = this@ClientPreview.getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
            window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
            window.statusBarColor = Color.parseColor("#4FACFE")
        }

        setContentView(R.layout.activity_client_preview)

        val pager = findViewById<ViewPager2>(ViewIds.pager)
        pager.adapter = PreviewPagerAdapter(AppState.previewItems, this)

        // Posted with a short delay so the jump to the start page runs after the adapter is
        // attached and the pager has been laid out; the second argument to setCurrentItem makes
        // the scroll animate.
        pager.postDelayed({ slidePager() }, 10)

        // Handler() uses the looper of the thread running onCreate, here the main thread. The
        // shimmer is hidden after 1000 ms whether or not the pages have finished loading.
        Handler().postDelayed({

            findViewById<RelativeLayout>(ViewIds.shimmer).visibility = View.GONE

        }, 1000)

        findViewById<ImageView>(ViewIds.btnClose).setOnClickListener(this::onCloseClick)

    }

    private fun slidePager(){
        // The pager is looked up by id again, and the target page comes from AppState at the time
        // the delayed call runs, not when it was posted.
        findViewById<ViewPager2>(ViewIds.pager).setCurrentItem(AppState.startPage, true)
    }

    private fun onCloseClick(view:View?){
        this@ClientPreview.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
