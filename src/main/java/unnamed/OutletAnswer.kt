package unnamed

import android.util.Log
import java.net.HttpURLConnection

/**
 * An answer to the outlet request (getOutlet): a failure, another status or an empty body only
 * writes a log line; an HTTP 200 list of outlets goes to onOutlets.
 */
abstract class OutletAnswer : ApiCallback<OutletApi?> {

    override fun onFailure(call: ApiCall<OutletApi?>, t: Throwable) {
        Log.e("FetchData", "error " + t.message)
    }

    override fun onResponse(call: ApiCall<OutletApi?>, response: ApiResponse<OutletApi?>) {
        val outlets = response.body()?.result
        if (response.code() != HttpURLConnection.HTTP_OK || outlets == null) {
            Log.e("FetchData", "outlet " + response.code())
            return
        }
        Log.e("FetchData", "outlet -> " + outlets.size)
        onOutlets(outlets)
    }

    abstract fun onOutlets(outlets: MutableList<Outlet>)
}
