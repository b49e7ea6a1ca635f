package unnamed

import android.util.Log
import java.net.HttpURLConnection

/**
 * Answer to SingleOutlet's outlet details request for the outlets of the user's orders. They are
 * kept in AppState.cachedOutlets, where the order list finds an outlet's logo.
 */
class OrderOutletsCallback : ApiCallback<OutletApi?> {
    override fun onFailure(call: ApiCall<OutletApi?>, t: Throwable) {
        Log.e("FetchData", "detail error " + t.message)
    }

    override fun onResponse(call: ApiCall<OutletApi?>, response: ApiResponse<OutletApi?>) {
        val outlets = response.body()?.result
        if (response.code() == HttpURLConnection.HTTP_OK && outlets != null) {
            AppState.cachedOutlets = outlets
        }
    }
}
