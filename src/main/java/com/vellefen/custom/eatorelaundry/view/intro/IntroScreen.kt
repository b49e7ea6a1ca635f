/*
 * Shows the intro slides in a ViewPager with a worm dots indicator and two text buttons. Skip
 * closes the screen at once. The next button moves forward one page, and on page index 3 it is
 * labelled Tutup and closes the screen instead. A page-change listener keeps the label in step
 * with the pager, while onNextClicked reads the pager's current item at the moment of the tap.
 */
package com.vellefen.custom.eatorelaundry.view.intro

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vellefen.custom.eatorelaundry.R
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator
import unnamed.BaseActivity
import unnamed.IntroPagerAdapter
import unnamed.ViewIds

class IntroScreen : BaseActivity() {
    private val fm = supportFragmentManager
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        // A white status bar with light-bar icons needs API 23. Older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = Color.WHITE
        }
        val introPagerAdapter = IntroPagerAdapter(fm)
        findViewById<ViewPager>(ViewIds.pager).currentItem = 0
        findViewById<ViewPager>(ViewIds.pager).adapter = introPagerAdapter
        findViewById<WormDotsIndicator>(ViewIds.dots).setViewPager(findViewById<ViewPager>(ViewIds.pager))
        findViewById<TextView>(ViewIds.btnSkip).setOnClickListener {
            onSkipClicked(this, it)
        }
        // Set for the first page here and again on every page turn, so the last page shows "Tutup".
        findViewById<TextView>(ViewIds.btnLanjut).text =
            if (findViewById<ViewPager>(ViewIds.pager).currentItem == 3) "Tutup" else "Lanjut"
        findViewById<ViewPager>(ViewIds.pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(ViewIds.btnLanjut).text = if (position == 3) "Tutup" else "Lanjut"
            }
        })
        findViewById<TextView>(ViewIds.btnLanjut).setOnClickListener {
            onNextClicked(this, it)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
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

    /**
     * These click handlers have no instance of their own. Each takes the activity as a parameter
     * and acts only through its pager and finish().
     */
    companion object {
        private fun onSkipClicked(activity: IntroScreen, view: View) {
            activity.finish()
        }

        /**
         * For example, a tap on page 1 moves to page 2, while a tap on page 3 finishes the screen
         * instead of moving on.
         */
        private fun onNextClicked(activity: IntroScreen, view: View) {
            if (activity.findViewById<ViewPager>(ViewIds.pager).currentItem == 3) {
                activity.finish()
            } else {
                activity.findViewById<ViewPager>(ViewIds.pager).currentItem =
                    activity.findViewById<ViewPager>(ViewIds.pager).currentItem + 1
            }
        }
    }
}
