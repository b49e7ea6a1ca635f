/*
 * Builds a settings menu of four fixed entries and sends each tap to another screen or to the
 * cache-clearing dialog. The click handler chooses the action by the row's position, so the order
 * the entries are added to items decides which action each row runs. Clearing the cache restarts
 * the app at the splash screen with a new task.
 */
package com.vellefen.custom.eatorelaundry.view.akun

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import unnamed.BaseActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.vellefen.custom.eatorelaundry.CustomListView
import com.vellefen.custom.eatorelaundry.R
import com.vellefen.custom.eatorelaundry.SplashScreen
import unnamed.AppCleaner
import unnamed.MenuAdapter
import unnamed.MenuEntry
import unnamed.ViewIds

class MenuSupport : BaseActivity() {
    /**
     * Filled once in onCreate; MenuAdapter shows these entries in list order.
     */
    val items = ArrayList<MenuEntry>()

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu_bantuan)
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.Pengaturan)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        // Reuses the shared menu layout with a single header; the second header and the second
        // list are hidden.
        findViewById<TextView>(ViewIds.judul).text = getString(R.string.akun)
        findViewById<TextView>(ViewIds.judul2).visibility = View.GONE
        // Entries are added in position order 0 to 3: edit profile, language, clear cache, about.
        // Moving one means changing the matching branch in the click handler.
        val pr = MenuEntry()
        pr.icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_owner)
        pr.judul = getString(R.string.edit_profil)
        items.add(pr)
        val set = MenuEntry()
        set.icon = getDrawable(R.drawable.ic_translate)
        set.judul = getString(R.string.ganti_bahasa)
        items.add(set)
        val me = MenuEntry()
        me.icon = getDrawable(R.drawable.ic_icon_cache)
        me.judul = "Clear Cache"
        items.add(me)
        val i = MenuEntry()
        i.icon = getDrawable(R.drawable.ic_menu_informasi)
        i.judul = getString(R.string.tentang_aplikasi)
        items.add(i)
        val adapter = MenuAdapter(this, items)
        findViewById<CustomListView>(ViewIds.listView).adapter = adapter
        findViewById<CustomListView>(ViewIds.listView).onItemClickListener =
            AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, l: Long ->
                when (position) {
                    0 -> startActivity(
                        Intent(
                            this@MenuSupport,
                            AkunEdit::class.java
                        )
                    )
                    1 -> startActivity(
                        Intent(
                            this@MenuSupport,
                            SettingActivity::class.java
                        )
                    )
                    // Clearing runs only after the user confirms "Ya"; "Tidak" just closes the
                    // dialog.
                    2 -> {
                        val alertDialogBuilder = AlertDialog.Builder(this@MenuSupport)
                        alertDialogBuilder.setTitle("")
                        alertDialogBuilder.setMessage("Delete Cache ?")
                        alertDialogBuilder.setPositiveButton(
                            getString(R.string.Ya),
                            DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                                AppCleaner.clear(this@MenuSupport)
                                // Deletes the app's cache directory and everything under it after
                                // AppCleaner.clear has run.
                                applicationContext.cacheDir.deleteRecursively()
                                Toast.makeText(
                                    this@MenuSupport,
                                    "Cache cleared",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                                val intent =
                                    Intent(
                                        this@MenuSupport,
                                        SplashScreen::class.java
                                    )
                                // CLEAR_TASK takes effect only together with NEW_TASK. Together
                                // they drop the whole back stack, so the splash screen starts a
                                // new task and Back cannot return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                                finish()
                            }).setNegativeButton(
                            getString(R.string.Tidak), DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() })
                        alertDialogBuilder.create().show()
                    }

                    3 -> startActivity(
                        Intent(
                            this@MenuSupport,
                            InformasiActivity::class.java
                        )
                    )
                }
            }

        // Only the first list is used on this screen.
        findViewById<CustomListView>(ViewIds.listView2).visibility = View.GONE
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
