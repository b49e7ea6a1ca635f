/*
 * Subclasses implement only onOutlets. Retrofit calls onResponse or onFailure, and this base
 * decides whether the list reaches the subclass.
 */
package unnamed

import android.util.Log
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * An answer to the outlet request (getOutlet): a failure, another status or an empty body only
 * writes a log line; an HTTP 200 list of outlets goes to onOutlets.
 */
abstract class OutletAnswer : Callback<OutletApi?> {

    override fun onFailure(call: Call<OutletApi?>, t: Throwable) {
        Log.e("FetchData", "error " + t.message)
    }

    override fun onResponse(call: Call<OutletApi?>, response: Response<OutletApi?>) {
        val outlets = response.body()?.result
        // A 200 with a null body or a null result counts as a failure, so onOutlets never receives
        // null; an empty list still passes through.
        if (response.code() != HttpURLConnection.HTTP_OK || outlets == null) {
            Log.e("FetchData", "outlet " + response.code())
            return
        }
        Log.e("FetchData", "outlet -> " + outlets.size)
        onOutlets(outlets)
    }

    abstract fun onOutlets(outlets: MutableList<Outlet>)
}
