/*
 * Retrofit delivers both callbacks on the main thread through ApiService's executor, so they touch
 * CheckVersion's views directly. Every outcome dismisses progressDialog, either here or, on the
 * no-update path, in UpdateCheckTimer. A successful answer replaces AppState.configList before the
 * version test, even when no update follows.
 */
package unnamed

import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import cn.pedant.SweetAlert.SweetAlertDialog
import com.vellefen.custom.eatorelaundry.view.support.CheckVersion
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer to CheckVersion's "check" button: the config is asked for again. A newer version_code
 * than the installed one shows the update view (version_name and log_update); otherwise
 * UpdateCheckTimer keeps the progress dialog up a moment, then says that no update is available
 * and closes it.
 */
class ConfigCallback(
    private val activity: CheckVersion,
    private val progressDialog: SweetAlertDialog
) : Callback<ConfigApi?> {

    override fun onFailure(call: Call<ConfigApi?>, t: Throwable) {
        progressDialog.dismiss()
        // When t.message is null, toString shows the text null.
        showMessage(SweetAlertDialog.ERROR_TYPE, "Error", t.message.toString())
    }

    override fun onResponse(call: Call<ConfigApi?>, response: Response<ConfigApi?>) {
        val rows = response.body()?.result
        // A 200 with no body or no result list, or any other status, ends here; a 404, for
        // example, shows HTTP 404.
        if (response.code() != HttpURLConnection.HTTP_OK || rows == null) {
            progressDialog.dismiss()
            showMessage(SweetAlertDialog.ERROR_TYPE, "Error", "HTTP " + response.code())
            return
        }
        val configItems = rows.mapTo(ArrayList()) { conf ->
            ConfigItem(conf["id"].toString(), conf["type"].toString(), conf["key"].toString(), conf["value"].toString())
        }
        AppState.configList = configItems

        // A missing or non-numeric version_code reads as 0, which never beats an installed code of
        // 0 or more. For example, a server value of 12 against an installed 11 takes the update
        // branch.
        val versionCode = configItems.firstOrNull { it.key == "version_code" }?.value?.toLongOrNull() ?: 0L
        if (versionCode > activity.installedVersionCode) {
            // Same view as CheckVersion shows when it opens with the config loaded.
            AppState.configLoaded = true
            progressDialog.dismiss()
            val versionName = configItems.firstOrNull { it.key == "version_name" }?.value.orEmpty()
            val logs = configItems.firstOrNull { it.key == "log_update" }?.value.orEmpty()
            activity.findViewById<TextView>(ViewIds.txtversibaru).text = "Update ".plus(versionName)
            activity.findViewById<TextView>(ViewIds.txtlogs).text = Html.fromHtml(logs, HtmlCompat.FROM_HTML_MODE_COMPACT)
            activity.findViewById<LinearLayout>(ViewIds.viewButton).visibility = View.VISIBLE
            activity.findViewById<LinearLayout>(ViewIds.viewCheck).visibility = View.GONE
        } else {
            UpdateCheckTimer(activity, progressDialog).start()
        }
    }

    private fun showMessage(type: Int, title: String, message: String) {
        // Showing a dialog on a finishing activity can fail with a bad window token, so the
        // message is dropped instead.
        if (activity.isFinishing) return
        SweetAlertDialog(activity, type)
            .setTitleText(title)
            .setContentText(message)
            .show()
    }
}
