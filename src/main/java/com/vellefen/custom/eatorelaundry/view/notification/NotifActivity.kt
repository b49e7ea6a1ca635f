/*
 * Shows a notification screen with two tabs, "ORDER" and "INFO & PROMO", over a ViewPager whose
 * pages are InboxFragment instances. The pager and tabs are linked both ways: swiping updates the
 * selected tab through TabLayoutOnPageChangeListener, and tapping a tab moves the pager through
 * the OnTabSelectedListener.
 */
package com.vellefen.custom.eatorelaundry.view.notification

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.vellefen.custom.eatorelaundry.R
import com.google.android.material.tabs.TabLayout
import unnamed.ActivityHelper
import unnamed.BaseActivity
import unnamed.InboxFragment
import unnamed.TabPagerAdapter
import unnamed.ViewIds

class NotifActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setup(this)

        setContentView(R.layout.activity_notif)
        findViewById<Toolbar>(ViewIds.toolbar).setTitle(getString(R.string.notifikasi))
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The lambda builds a new InboxFragment each time the adapter calls it.
        val adapter = TabPagerAdapter(supportFragmentManager) { InboxFragment() }
        findViewById<ViewPager>(ViewIds.pager).setCurrentItem(0)
        findViewById<ViewPager>(ViewIds.pager).setAdapter(adapter)
        findViewById<ViewPager>(ViewIds.pager).addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(findViewById(ViewIds.tabLayout)))

        // The tabs are added by hand rather than taken from the adapter, so their count and labels
        // are not tied to its pages.
        findViewById<TabLayout>(ViewIds.tabLayout).addTab(findViewById<TabLayout>(ViewIds.tabLayout).newTab().setText("ORDER"))
        findViewById<TabLayout>(ViewIds.tabLayout).addTab(findViewById<TabLayout>(ViewIds.tabLayout).newTab().setText("INFO & PROMO"))

        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab position maps directly to page index, so tab order must match page order.
            override fun onTabSelected(tab: TabLayout.Tab) {
                findViewById<ViewPager>(ViewIds.pager).setCurrentItem(tab.position)
            }

            // Unselect and reselect need no action.
            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Consumes every menu item; only the Up arrow triggers back navigation.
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
