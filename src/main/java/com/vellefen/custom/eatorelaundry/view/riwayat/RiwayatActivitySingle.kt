/*
 * Hosts a two-tab screen in which a TabLayout with "Daftar_pesanan" and "riwayat_transaksi" tabs
 * stays in step with a ViewPager whose pages come from TabPagerAdapter. onCreate builds the
 * toolbar, the tabs and a two-way link: swiping the pager updates the selected tab through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager to that tab's position.
 * onStart runs right after onCreate and again on each later return to the foreground, and each
 * time it installs a fresh adapter on the pager.
 */
package com.vellefen.custom.eatorelaundry.view.riwayat

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.vellefen.custom.eatorelaundry.R
import com.google.android.material.tabs.TabLayout
import unnamed.ActivityHelper
import unnamed.BaseActivity
import unnamed.TabPagerAdapter
import unnamed.ViewIds

class RiwayatActivitySingle : BaseActivity() {
    
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)
        setContentView(R.layout.activity_notif)
        findViewById<Toolbar>(ViewIds.toolbar)
                .setTitle(getString(R.string.pesananku))
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        /**** TabLayout  */

        val adapters =
                TabPagerAdapter(
                        supportFragmentManager )
        // Page 0 is requested before any adapter is attached, and the adapter set on the next line
        // is replaced again in onStart.
        findViewById<ViewPager>(ViewIds.pager).setCurrentItem(0)
        findViewById<ViewPager>(ViewIds.pager).adapter = adapters

        findViewById<ViewPager>(ViewIds.pager)
                .addOnPageChangeListener(
                        TabLayout.TabLayoutOnPageChangeListener(findViewById(ViewIds.tabLayout))
                )


        // Tabs are added in this order, so their positions 0 and 1 are the page indexes that
        // onTabSelected passes to the pager.
        findViewById<TabLayout>(ViewIds.tabLayout)
                .addTab(
                        findViewById<TabLayout>(ViewIds.tabLayout)
                                .newTab()
                                .setText(getString(R.string.Daftar_pesanan))
                )

        findViewById<TabLayout>(ViewIds.tabLayout)
                .addTab(
                        findViewById<TabLayout>(ViewIds.tabLayout)
                                .newTab()
                                .setText(getString(R.string.riwayat_transaksi))
                )

        findViewById<TabLayout>(ViewIds.tabLayout)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    // Only selection moves the pager; unselect and reselect do nothing.
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        findViewById<ViewPager>(ViewIds.pager).setCurrentItem(tab.position)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}

                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
    }

    /**
     * Returns true for every item; only home triggers the back navigation and finish.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                finish()
            }
        }
        return true
    }

    override fun onStart() {
        super.onStart()


        // Each start attaches a new adapter and adds one more page change listener for the same
        // TabLayout, on top of the ones added in onCreate and on earlier starts.
        val adapters =
            TabPagerAdapter(
                supportFragmentManager

            )
        findViewById<ViewPager>(ViewIds.pager).setCurrentItem(0)
        findViewById<ViewPager>(ViewIds.pager).adapter = adapters

        findViewById<ViewPager>(ViewIds.pager)
            .addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(findViewById(ViewIds.tabLayout))
            )



    }




}
