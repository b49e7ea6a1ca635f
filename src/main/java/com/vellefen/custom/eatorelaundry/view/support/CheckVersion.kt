/*
 * Shows the installed app version, a short description and a logo, and reports whether a newer
 * version exists. The screen starts in a "No Update" state with the check button view showing. It
 * switches to the update view only when a newer version code is found, taken first from the loaded
 * remote config in AppState and otherwise from update info stored through SessionManager. The
 * check button shows a blocking progress dialog and sends a config request whose result goes to
 * ConfigCallback. The update button opens a store page and closes this screen.
 */
package com.vellefen.custom.eatorelaundry.view.support

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.bumptech.glide.Glide
import com.vellefen.custom.eatorelaundry.R
import com.google.android.material.button.MaterialButton
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.ActivityHelper
import unnamed.AppState
import unnamed.BaseActivity
import unnamed.ConfigItem
import unnamed.ApiService
import unnamed.SessionManager
import unnamed.ViewIds
import unnamed.ConfigCallback

class CheckVersion : BaseActivity() {
    var configItems: MutableList<ConfigItem> = ArrayList()
    /**
     * Stays 0 if the package lookup fails, so any positive remote version code then counts as
     * newer.
     */
    var installedVersionCode: Long = 0
    var latestVersionCode: Int = 0
    lateinit var prefs: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        ActivityHelper.setup(this)

        prefs = SessionManager(applicationContext)

        try {
            val pInfo: PackageInfo =
                packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            // Widened to Long so it can be compared directly with the parsed remote codes below.
            installedVersionCode = pInfo.versionCode.toLong()
            findViewById<TextView>(ViewIds.txtversi).text = "Version ".plus(version)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        findViewById<TextView>(ViewIds.shortDescription).text = getString(R.string.short_deksripsi)

        Glide
            .with(this)
            .load(getString(R.string.logo_kustom))
            .into(findViewById<CircleImageView>(ViewIds.imageOutletVersion))

        // The default no-update state is set first, so the branches below only need to act when a
        // newer version is found.
        findViewById<TextView>(ViewIds.txtversibaru).text = "No Update"
        findViewById<TextView>(ViewIds.txtlogs).text = getString(R.string.pembaruan_belumtersedia)
        findViewById<LinearLayout>(ViewIds.viewButton).visibility = View.GONE
        findViewById<LinearLayout>(ViewIds.viewCheck).visibility = View.VISIBLE
        // With config loaded, the update view is shown when its "version_code" is above the installed
        // one. There must then be at least one "version_name" and one "log_update" entry, or get(0)
        // throws IndexOutOfBoundsException.
        if (AppState.configLoaded && (AppState.configList.firstOrNull { it.key.equals("version_code") }?.value?.toLongOrNull() ?: 0L) > installedVersionCode) {
            // filter keeps list order, so get(0) below reads the first entry with each key.
            val appVersionName: List<ConfigItem> = AppState.configList.filter { it.key.equals("version_name") }
            val appLogs: List<ConfigItem> = AppState.configList.filter { it.key.equals("log_update") }

            findViewById<TextView>(ViewIds.txtversibaru).text = "Update ".plus(appVersionName.get(0).value)
            // Html.fromHtml with a flags argument exists only from API 24, so older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                findViewById<TextView>(ViewIds.txtlogs).text = Html.fromHtml(appLogs.get(0).value, HtmlCompat.FROM_HTML_MODE_COMPACT)
            }else{
                findViewById<TextView>(ViewIds.txtlogs).text = Html.fromHtml(appLogs.get(0).value)
            }
            findViewById<LinearLayout>(ViewIds.viewButton).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.viewCheck).visibility = View.GONE
        }else{
            // Reached when config is not loaded or its code is not higher. For example, with
            // installed code 12 and config "version_code" "12", the stored update info is checked
            // next; a stored "app_versi" of "13" still shows the update.
            if (prefs.isupdate()){
                val updateInfo: HashMap<String, String?> = prefs.updates

                // parseInt throws NumberFormatException if "app_versi" is missing or not a number,
                // which would crash onCreate.
                latestVersionCode = Integer.parseInt(updateInfo.get("app_versi"))
                // The "app_kode" entry is what is shown as the new version name, and both values
                // are also kept in AppState.
                AppState.appVersionName = updateInfo.get("app_kode")
                AppState.latestLogs = updateInfo.get("app_logs")

                // For example, stored "13" against installed 12 gives 13 > 12, so true; stored
                // "12" gives false and the default view stays.
                val updateAvailable: Boolean = (latestVersionCode).toLong() > installedVersionCode

                if (updateAvailable) {
                    findViewById<TextView>(ViewIds.txtversibaru).text = "Update ".plus(AppState.appVersionName)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        findViewById<TextView>(ViewIds.txtlogs).text = Html.fromHtml(AppState.latestLogs, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    }else{
                        findViewById<TextView>(ViewIds.txtlogs).text = Html.fromHtml(AppState.latestLogs)
                    }

                    findViewById<LinearLayout>(ViewIds.viewButton).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.viewCheck).visibility = View.GONE
                }
            }
        }
        // Listeners are attached after the version state is chosen, and they apply to both
        // branches.
        findViewById<MaterialButton>(ViewIds.btnCheck).setOnClickListener(this::onCheckClick)
        findViewById<MaterialButton>(ViewIds.btnUpdate).setOnClickListener(this::onUpdateClick)
        findViewById<MaterialButton>(ViewIds.btnBatal).setOnClickListener(this::onCancelClick)
    }

    private fun onCheckClick(view: View?) {
        // The dialog cannot be cancelled by the user, so closing it depends on the ConfigCallback
        // that receives it.
        val pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.setContentText("Loading")
        pDialog.setCancelable(false)
        pDialog.show()
        ApiService
            .call().getConfig()
            .enqueue(ConfigCallback(this, pDialog))
    }

    private fun onUpdateClick(view: View?) {
        // finish() follows the store intent, so pressing back from the store does not return to
        // this screen.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"))
        startActivity(intent)
        finish()
    }

    private fun onCancelClick(view: View?) {

    }

}
