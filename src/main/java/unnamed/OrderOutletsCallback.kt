/*
 * Only an HTTP 200 with a non-null result replaces the cache. A failure or any other answer leaves
 * the previous cache untouched, and only network failures write a log line.
 */
package unnamed

import android.util.Log
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Answer to SingleOutlet's outlet details request for the outlets of the user's orders. They are
 * kept in AppState.cachedOutlets, where the order list finds an outlet's logo.
 */
class OrderOutletsCallback : Callback<OutletApi?> {
    override fun onFailure(call: Call<OutletApi?>, t: Throwable) {
        Log.e("FetchData", "detail error " + t.message)
    }

    override fun onResponse(call: Call<OutletApi?>, response: Response<OutletApi?>) {
        val outlets = response.body()?.result
        if (response.code() == HttpURLConnection.HTTP_OK && outlets != null) {
            // The whole list is replaced, not merged with what was cached before.
            AppState.cachedOutlets = outlets
        }
    }
}
