/*
 * Shows the outlets from AppState.outlets as a list or a two-column grid, with a search box and a
 * side drawer of filter and sort controls. Search, apply and reset all clear and refill the same
 * displayedOutlets list. The drawer controls only write their choices into AppState fields.
 * Nothing is filtered until the OK button runs onApplyFilter, which saves the result in
 * filteredOutlets and sets filterApplied so later searches narrow that result. Reset clears those
 * fields, restores the sort seen at onCreate and shows every outlet again, and restoreFilterState
 * makes the drawer controls match AppState.
 */
package com.vellefen.custom.eatorelaundry.view.outlet

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellefen.custom.eatorelaundry.R
import com.google.android.material.button.MaterialButton
import java.util.Collections
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.OutletNameComparator
import unnamed.OutletDeliveryFeeComparator
import unnamed.Outlet
import unnamed.OutletAdapter
import unnamed.RecyclerViewUtils
import unnamed.OutletRatingComparator
import unnamed.OutletReviewComparator
import unnamed.ViewIds

class OutletList : BaseActivity() {
    /**
     * Rows on screen. This is the list passed to OutletAdapter in onCreate, and every later change
     * is made in place with clear and addAll, never by assigning a new list.
     */
    var displayedOutlets: MutableList<Outlet> = mutableListOf()
    /**
     * Result of the last OK press, already filtered and sorted. It stays filled after a reset, but
     * filterApplied is false then, so search ignores it.
     */
    var filteredOutlets: MutableList<Outlet> = mutableListOf()
    var adapter: OutletAdapter? = null

    /**
     * Replaced with a new manager on every layout toggle.
     */
    var layoutManager: RecyclerView.LayoutManager? = null
    // True once the drawer filter has been applied; search then works on filteredOutlets
    var filterApplied = false
    // Sort option that was active when the screen opened, restored on reset
    var initialTypeFilter = ""

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)
        return true
    }

    /**
     * Every item returns true, even one that matches no branch. The layout toggle writes
     * AppState.gridMode, which onCreate reads, so the chosen mode carries over to the next time
     * this screen opens.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                super.onBackPressed()
                finish()
            }
            R.id.filter -> {
                val drawerLayout: DrawerLayout = findViewById(ViewIds.drawer_layout)
                drawerLayout.openDrawer(Gravity.END, true)
            }
            R.id.changeLayout -> {
                // With gridMode false, the toggle switches to a GridLayoutManager with 2 spans. It
                // then runs the shared RecyclerView setup again and reattaches the same adapter,
                // so the current rows are laid out in the new shape.
                if(!AppState.gridMode){
                    AppState.gridMode = true
                    layoutManager = GridLayoutManager(applicationContext,2 )
                    findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
                    RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
                    findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                }else{
                    AppState.gridMode = false
                    layoutManager = LinearLayoutManager(applicationContext)
                    findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
                    RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
                    findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
                }
            }
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_outlet)
        findViewById<Toolbar>(ViewIds.toolbar).title = "Outlet ${AppState.city}"
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(ViewIds.txt_nodata).text = getString(R.string.belum_ada_otlet_disekitar)
        findViewById<EditText>(ViewIds.txtcari).hint = getString(R.string.cari_laundry_terbaik)
        // Read before any radio listener is attached, so it holds the sort code from before this
        // visit. onResetFilter writes it back.
        initialTypeFilter = AppState.sortFilter
        // A separate copy, so clearing and refilling displayedOutlets leaves AppState.outlets
        // intact.
        displayedOutlets.addAll(AppState.outlets)
        // An empty AppState.outlets shows the noData panel in place of the list.
        findViewById<LinearLayout>(ViewIds.noData).visibility = if (displayedOutlets.size != 0) View.GONE else View.VISIBLE
        adapter = OutletAdapter(displayedOutlets, this@OutletList)
        layoutManager = if(AppState.gridMode){
            GridLayoutManager(applicationContext,2 )
        }else{
            LinearLayoutManager(applicationContext)
        }

        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        RecyclerViewUtils.setup(findViewById<RecyclerView>(ViewIds.recyclerView))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        val textChangeWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Rebuilds the list on every edit: an empty query restores the whole source, otherwise
            // it keeps outlets whose nama or alamat contains the query, ignoring case. The source
            // is filteredOutlets once a drawer filter is applied, else AppState.outlets.
            override fun afterTextChanged(s: Editable) {
                // Reads the box itself, not s, though both carry the same text. A query of length
                // 0 skips matching and restores the whole source.
                val text = findViewById<EditText>(ViewIds.txtcari).text.toString()
                val textlength = text.lowercase().length
                val temp: MutableList<Outlet> = ArrayList()
                if (textlength == 0) {
                    if (filterApplied) temp.addAll(filteredOutlets) else temp.addAll(AppState.outlets)
                } else {
                    if (filterApplied) {
                        for (outlet in filteredOutlets) {
                            val nama = outlet.nama.lowercase()
                            val alamat = outlet.alamat.lowercase()
                            // Matching is by substring on both fields. For example, the query
                            // "Bersih" becomes "bersih" and matches an outlet whose nama is
                            // "Laundry Bersih" or whose alamat contains that word.
                            if (nama.contains(text.lowercase()) || alamat.contains(text.lowercase())) temp.add(outlet)
                        }
                    } else {
                        for (outlet in AppState.outlets) {
                            val nama = outlet.nama.lowercase()
                            val alamat = outlet.alamat.lowercase()
                            if (nama.contains(text.lowercase()) || alamat.contains(text.lowercase())) temp.add(outlet)
                        }
                    }
                }
                Log.e("CekFilter -> temp", temp.size.toString())
                // temp is built from other lists, so clearing displayedOutlets first loses
                // nothing.
                displayedOutlets.clear()
                displayedOutlets.addAll(temp)
                Log.e("CekFilter -> value", displayedOutlets.size.toString())
                findViewById<LinearLayout>(ViewIds.noData).visibility = if (displayedOutlets.size != 0) View.GONE else View.VISIBLE
                // Reassigning the adapter, not notifying it, is what makes the RecyclerView redraw
                // here.
                findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        }

        // The watcher also fires when onApplyFilter and onResetFilter call setText(""), so it
        // rebuilds displayedOutlets after those methods as well.
        findViewById<EditText>(ViewIds.txtcari).addTextChangedListener(textChangeWatcher)


        // This runs before the listeners below are set, so checking radios here does not call
        // onSortChecked or onRatingChecked.
        restoreFilterState()

        findViewById<RadioGroup>(ViewIds.radiojk).setOnCheckedChangeListener { radioGroup, checkedId -> onSortChecked(radioGroup,checkedId) }

        findViewById<RadioGroup>(ViewIds.radioRating).setOnCheckedChangeListener { radioGroup, checkedId -> onRatingChecked(radioGroup,checkedId) }

        findViewById<CheckBox>(ViewIds.diskon).setOnClickListener { view ->
            onPromoClicked(view)
        }

        findViewById<CheckBox>(ViewIds.kilat).setOnClickListener { view ->
            onKilatClicked(view)
        }

        findViewById<MaterialButton>(ViewIds.btnOK).setOnClickListener{ view ->
            onApplyFilter(view)
        }

        findViewById<MaterialButton>(ViewIds.btnReset).setOnClickListener { view ->
            onResetFilter(view)
        }
    }

    /**
     * Only stores the code, and onApplyFilter uses it later. Any other id, including the -1 that
     * clearCheck reports, leaves AppState.sortFilter unchanged.
     */
    private fun onSortChecked(radioGroup: RadioGroup, checkedId: Int){
        when (checkedId) {
            R.id.radio1 -> AppState.sortFilter = "1"
            R.id.radio2 -> AppState.sortFilter = "2"
            R.id.radio3 -> AppState.sortFilter = "3"
            R.id.radio4 -> AppState.sortFilter = "4"
            R.id.radio5 -> AppState.sortFilter = "5"
        }
    }

    /**
     * Code "1" later keeps total_rating of 4.0 or more, and "2" keeps 4.5 or more.
     * AppState.ratingFilter holds one code, so only one threshold is ever applied.
     */
    private fun onRatingChecked(radiogroup: RadioGroup?, radioId: Int){
        when (radioId) {
            R.id.rating1 -> AppState.ratingFilter = "1"
            R.id.rating2 -> AppState.ratingFilter = "2"
        }
    }

    private fun onPromoClicked(view: View){
        // Reads the checkbox after the click has toggled it, so the stored flag matches what the
        // user sees.
        AppState.promoFilter = findViewById<CheckBox>(ViewIds.diskon).isChecked
    }

    private fun onKilatClicked(view: View){
        AppState.kilatFilter = findViewById<CheckBox>(ViewIds.kilat).isChecked
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onApplyFilter(view: View){
        filterApplied = true
        var temp = mutableListOf<Outlet>()
        temp.clear()
        temp.addAll(AppState.outlets)
        Log.e("CekFilter -> Before", AppState.promoFilter.toString())

        if (AppState.kilatFilter) {
            val filtered: MutableList<Outlet> = mutableListOf()
            filtered.clear()
            for (one in temp) {
                if (one.sehari_jadi) filtered.add(one)
            }
            temp.clear()
            temp.addAll(filtered)
            filtered.clear()
        }

        if (AppState.ratingFilter == "1") {
            val filtered: MutableList<Outlet> = mutableListOf()
            filtered.clear()
            for (one in temp) {
                if (one.total_rating >= 4.0) filtered.add(one)
            }
            temp.clear()
            temp.addAll(filtered)
            filtered.clear()
        }

        if (AppState.ratingFilter == "2") {
            val filtered: MutableList<Outlet> = mutableListOf()
            filtered.clear()
            for (one in temp) {
                if (one.total_rating >= 4.5) filtered.add(one)
            }
            temp.clear()
            temp.addAll(filtered)
            filtered.clear()
        }

        if (AppState.promoFilter) {
            val filtered: MutableList<Outlet> = mutableListOf()
            filtered.clear()
            for (one in temp) {
                if (one.isPromo) filtered.add(one)
            }
            temp.clear()
            temp.addAll(filtered)
            filtered.clear()
        }

        // "1", "" or any unknown value keeps the AppState.outlets order. Sorting is skipped for
        // zero or one outlet.
        when (AppState.sortFilter) {
            "2" -> if (temp.size > 1) {
                val comp = OutletRatingComparator()
                if (temp.size > 1) Collections.sort(temp, comp)
            }
            "3" -> if (temp.size > 1) {
                val comp = OutletReviewComparator()
                if (temp.size > 1) Collections.sort(temp, comp)
            }
            "4" -> if (temp.size > 1) {
                val comp = OutletDeliveryFeeComparator()
                if (temp.size > 1) Collections.sort(temp, comp)
            }
            "5" -> if (temp.size > 1) {
                val comp = OutletNameComparator()
                if (temp.size > 1) Collections.sort(temp, comp)
            }
        }
        // Both lists get the same content. filteredOutlets feeds later searches, and
        // displayedOutlets is what is shown.
        filteredOutlets.clear()
        filteredOutlets.addAll(temp)
        displayedOutlets.clear()
        displayedOutlets.addAll(temp)
        // filterApplied is already true here, so the watcher triggered by this call refills
        // displayedOutlets from filteredOutlets with an empty query, and the result is unchanged.
        findViewById<EditText>(ViewIds.txtcari).setText("")
        adapter?.notifyDataSetChanged()
        findViewById<DrawerLayout>(ViewIds.drawer_layout).closeDrawers()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onResetFilter(view: View){
        // Set before clearing the search text so the watcher restores from AppState.outlets.
        filterApplied = false
        // clearCheck reports -1 to the group listeners, which matches no branch. The AppState
        // values are reset by the assignments below.
        findViewById<RadioGroup>(ViewIds.radioRating).clearCheck()
        findViewById<RadioGroup>(ViewIds.radiojk).clearCheck()
        findViewById<EditText>(ViewIds.txtcari).setText("")
        AppState.kilatFilter = false
        AppState.promoFilter = false
        // The sort code goes back to the value from onCreate, not to "", so the drawer shows that
        // radio checked again, although the list below is restored in AppState.outlets order
        // without sorting.
        AppState.sortFilter = initialTypeFilter
        AppState.ratingFilter = ""
        // The radio listeners are attached by now, so checking the restored sort radio calls
        // onSortChecked, which writes back the same code.
        restoreFilterState()
        displayedOutlets.clear()
        // Refills from the source directly, so nothing depends on the order of the watcher run
        // triggered by setText above.
        displayedOutlets.addAll(AppState.outlets)
        adapter?.notifyDataSetChanged()
        findViewById<DrawerLayout>(ViewIds.drawer_layout).closeDrawers()
    }

    /**
     * A non-empty code checks its matching radio, and the RadioGroup unchecks the others. An
     * unknown code such as "7" checks nothing and leaves earlier checks as they were. An empty
     * code unchecks all buttons in that group. The two checkboxes simply copy the AppState
     * booleans.
     */
    fun restoreFilterState(){
        if (AppState.sortFilter != "") {
            if (AppState.sortFilter == "1") findViewById<RadioButton>(ViewIds.radio1).isChecked = true
            if (AppState.sortFilter == "2") findViewById<RadioButton>(ViewIds.radio2).isChecked = true
            if (AppState.sortFilter == "3") findViewById<RadioButton>(ViewIds.radio3).isChecked = true
            if (AppState.sortFilter == "4") findViewById<RadioButton>(ViewIds.radio4).isChecked = true
            if (AppState.sortFilter == "5") findViewById<RadioButton>(ViewIds.radio5).isChecked = true
        } else {
            findViewById<RadioButton>(ViewIds.radio1).isChecked = false
            findViewById<RadioButton>(ViewIds.radio2).isChecked = false
            findViewById<RadioButton>(ViewIds.radio3).isChecked = false
            findViewById<RadioButton>(ViewIds.radio4).isChecked = false
            findViewById<RadioButton>(ViewIds.radio5).isChecked = false
        }

        if (AppState.ratingFilter != "") {
            if (AppState.ratingFilter == "1") findViewById<RadioButton>(ViewIds.rating1).isChecked = true
            if (AppState.ratingFilter == "2") findViewById<RadioButton>(ViewIds.rating2).isChecked = true
        } else {
            findViewById<RadioButton>(ViewIds.rating1).isChecked = false
            findViewById<RadioButton>(ViewIds.rating2).isChecked = false
        }

        findViewById<CheckBox>(ViewIds.diskon).isChecked = AppState.promoFilter
        findViewById<CheckBox>(ViewIds.kilat).isChecked = AppState.kilatFilter
    }
}
